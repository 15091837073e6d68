/*
 * Tests the reward rules through two crates written at startup. Rules has Size 3, so each opening
 * makes three draws, and "won" is its only reward with a chance; "won" links to "linked" and is
 * barred by the rules.black permission. Items has a rocket with two firework effects that links to
 * a sword with an attribute. Openings run from the console and arrive after ticks, and the results
 * are counted in the inventory, on the ground or in chat.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The reward rules an opening rests on, through a crate whose only reward with a chance is "won". */
class RewardsTest extends PluginTest {
	@BeforeAll
	static void startServer() throws Exception {
		start();
		// In "won", the command gives InstantCrate with a number between 2 and 3. "linked" has Min
		// 5 above Max 1 and gives DisplayCrate only to holders of rules.linked. "other" has Chance
		// 0.
		Files.writeString(dataFile("Crates/Rules.yml").toPath(), """
				Animation: NoAnimation
				Material: CHEST
				Size: 3
				Prizes:
				  won:
				    Material: DIAMOND
				    Chance: 1
				    GiveConfiguratedItem: true
				    BlacklistedPerms: [rules.black]
				    RandomNumberMin: 2
				    RandomNumberMax: 3
				    Commands: ['ac give %player% InstantCrate {new_random_number}']
				    MessagesToPlayer: ['&aYou won #ff8800%player%!']
				    LinkedRewards: [Prizes.linked]
				  linked:
				    Material: EMERALD
				    Chance: 0
				    Permission: rules.linked
				    RandomNumberMin: 5
				    RandomNumberMax: 1
				    Commands: ['ac give %player% DisplayCrate {random_number}']
				  other:
				    Material: DIRT
				    Chance: 0
				    GiveConfiguratedItem: true
				""");
		// The rocket's effect '1' has no Fade entry, and the sword's attack speed amount is 0.5.
		Files.writeString(dataFile("Crates/Items.yml").toPath(), """
				Animation: NoAnimation
				Material: CHEST
				Size: 1
				Prizes:
				  rocket:
				    Material: FIREWORK_ROCKET
				    Chance: 1
				    GiveConfiguratedItem: true
				    LinkedRewards: [Prizes.sword]
				    Firework:
				      '0': {Type: BALL, Colors: {Base: ['255, 0, 0'], Fade: ['0, 0, 255']}}
				      '1': {Type: STAR, Colors: {Base: ['0, 255, 0']}}
				  sword:
				    Material: IRON_SWORD
				    Chance: 0
				    GiveConfiguratedItem: true
				    Attributes:
				      GENERIC_ATTACK_SPEED: {Amount: 0.5}
				""");
		console("ac reload");
	}

	@Test
	void onlyChancesAboveZeroAreDrawnAndTheQueueGivesItemsThenRunsCommandsAsConsole() {
		CraftPlayer p = join(false);
		console("ac open " + p.getName() + " Rules");
		// Nothing is given at once; the rewards arrive within the 40 ticks that follow.
		assertEquals(0, count(p, Material.DIAMOND));
		server.tick(40);
		assertEquals(3, count(p, Material.DIAMOND));
		assertEquals(0, count(p, Material.DIRT));
		int instantCrates = count(p, Material.BARREL);
		// Each of the three draws runs the command with a new number from 2 to 3, so the
		// InstantCrates, counted here as barrels, total 6 to 9.
		assertTrue(instantCrates >= 6 && instantCrates <= 9, "RandomNumberMin 2 to Max 3, three times: " + instantCrates);
		// the linked reward's commands need its Permission
		assertEquals(0, count(p, Material.ENDER_CHEST));
		// & and #rrggbb codes are turned into colours (the player's screen drops them)
		assertEquals(3, chat(p).stream().filter(("You won " + p.getName() + "!")::equals).count(), p.seen::toString);
	}

	@Test
	void rewardPermissionLinkedRewardsBlacklistAndMinAboveMax() {
		// One player holds rules.linked, one holds rules.black, and an op runs "ac errors".
		CraftPlayer linked = join(false, "rules.linked"), black = join(false, "rules.black"), op = join(true);
		console("ac open " + linked.getName() + " Rules");
		console("ac open " + black.getName() + " Rules");
		server.tick(40);
		// each won reward gives its linked one: Min 5 above Max 1 always gives Min, and no item
		assertEquals(15, count(linked, Material.ENDER_CHEST));
		assertEquals(0, count(linked, Material.EMERALD));
		// "won" is blacklisted: every reward left has Chance 0, and the last is drawn
		assertEquals(0, count(black, Material.DIAMOND) + count(black, Material.BARREL));
		// All three draws fall to "other", which gives 3 dirt.
		assertEquals(3, count(black, Material.DIRT));
		run(op, "ac errors");
		// The Min-above-Max mistake is kept as a load error and listed by "ac errors".
		assertSaw(op, "A Reward which path is ''Prizes.linked'' RandomNumberMin is bigger than RandomNumberMax");
	}

	@Test
	void rewardsThatDoNotFitAreDroppedAtThePlayersFeet() {
		CraftPlayer p = join(false);
		p.teleport(new Location(p.getWorld(), 300.5, 64, 0.5));
		// Full stacks of stone fill all 36 main slots, so no reward fits.
		for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
		console("ac open " + p.getName() + " Rules");
		server.tick(40);
		int diamonds = 0, instantCrates = 0;
		// Counts dropped items within 1 block of the player.
		for (Entity e : p.getWorld().getNearbyEntities(p.getLocation(), 1, 1, 1, e -> e instanceof Item)) {
			ItemStack item = ((Item) e).getItemStack();
			if (item.getType() == Material.DIAMOND) diamonds += item.getAmount();
			if (item.getType() == Material.BARREL) instantCrates += item.getAmount();
		}
		assertEquals(3, diamonds);
		// Only the lower bound of 6 is checked, because the drawn number varies from 6 to 9.
		assertTrue(instantCrates >= 6, "InstantCrates dropped: " + instantCrates);
	}

	@Test
	void aRewardsFireworkEffectsAndAttributeAmountAreLoadedAsWritten() {
		CraftPlayer p = join(false);
		console("ac open " + p.getName() + " Items");
		server.tick(40);
		FireworkMeta rocket = (FireworkMeta) meta(p, Material.FIREWORK_ROCKET);
		// Effect 1 is the STAR with only a green base, and its missing Fade gives an empty fade
		// list.
		assertEquals(List.of(Color.fromRGB(0, 255, 0)), rocket.getEffects().get(1).getColors());
		assertEquals(List.of(), rocket.getEffects().get(1).getFadeColors());
		assertEquals(0.5, meta(p, Material.IRON_SWORD).getAttributeModifiers().get(Attribute.GENERIC_ATTACK_SPEED).iterator().next().getAmount());
	}

	static ItemMeta meta(CraftPlayer p, Material type) {
		// get() fails the test when no stack of that type is in the inventory.
		return Arrays.stream(p.getInventory().getContents()).filter(i -> i != null && i.getType() == type).findFirst().get().getItemMeta();
	}
}
