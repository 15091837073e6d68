/*
 * Tests opening crates and pouches: set crates with physical and virtual keys, crate items placed
 * on the ground, pouches, previews, removal, and the checks that refuse an opening. Setup edits
 * bundled files by text replacement and reloads once. Most tests put a new player at an x of their
 * own, a multiple of 200, so openings do not interfere. Tests that start an opening wait in
 * finish() until MonthlyCrate.PlayersOpeningCrate is empty. The static PlayersOpeningCrate and
 * GlobalCratesOpening are read directly to check that a refused opening leaves nothing counted.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OpeningTest extends PluginTest {
	/**
	 * Counts the calls to newPlayerAtSpot and is never reset, so each call gets an x that no other
	 * player in this class uses.
	 */
	private static int spot;

	/** The bundled files with a global limit of 2, full inventories refused, Reveal behind a permission, the diamond pouch giving Quick crates, a multiplier money pouch and a Round crate too big. */
	@BeforeAll
	static void startServer() throws Exception {
		start();
		// With the global limit at 2, a third opening at the same time is refused in the limits
		// test.
		edit("config.yml", "MonthlyCrates_Global_Limit: 50", "MonthlyCrates_Global_Limit: 2");
		edit("config.yml", "Max_Inventory_Reached: false", "Max_Inventory_Reached: true");
		// Puts PermsToOpenCrate right after Size, so only holders of crates.reveal may open
		// Reveal.
		edit("Crates/Reveal.yml", "Size: 3", "Size: 3\nPermsToOpenCrate:\n- crates.reveal");
		// The diamond pouch now gives Quick crates, so its reward appears as CHEST items the pouch
		// test can count.
		edit("Pouches/DiamondPouch.yml", "give %player% diamond", "ac give %player% Quick");
		edit("Pouches/MoneyPouch.yml", "PouchStand: GOLD_BLOCK", "PouchStand: GOLD_BLOCK\nPouchMultiplier: true");
		// Size 11 puts RoundCrate over 10, the case two tests expect to be refused.
		edit("Crates/RoundCrate.yml", "Size: 4", "Size: 11");
		console("ac reload");
	}

	static void edit(String file, String from, String to) throws Exception {
		// String.replace changes every occurrence and does nothing when the text is absent, so
		// each edit depends on the bundled file's exact wording.
		Files.writeString(dataFile(file).toPath(), read(file).replace(from, to));
	}

	static String read(String file) throws Exception {
		return Files.readString(dataFile(file).toPath());
	}

	/** A new player at a spot of their own, 200 blocks from the others, looking at a chest 3 blocks ahead. */
	static CraftPlayer newPlayerAtSpot(boolean op, String... permissions) {
		CraftPlayer p = join(op, permissions);
		// The pre-increment gives x values of 200, 400, 600 and so on, so no player stands at x 0.
		int x = 200 * ++spot;
		block(x, 64, 3).setType(Material.CHEST);
		Location at = new Location(p.getWorld(), x + 0.5, 64, 0.5);
		p.teleport(at);
		// The first teleport is what makes getEyeLocation report the new spot. The direction then
		// aims from the eyes at the chest centre (x+0.5, 64.5, 3.5), and the second teleport
		// applies it.
		at.setDirection(new Vector(x + 0.5, 64.5, 3.5).subtract(p.getEyeLocation().toVector()));
		p.teleport(at);
		return p;
	}

	static Block looked(CraftPlayer p) {
		// Gives the first solid block within 5 along the line of sight, which for a spot player is
		// the chest 3 blocks ahead.
		return p.getTargetBlockExact(5);
	}

	/** Places the crate item given to the player on the ground in front of them, dx blocks aside. */
	static void placeCrateItem(CraftPlayer p, String crate, int dx) {
		console("ac give " + p.getName() + " " + crate);
		p.seen.clear();
		// The clicked ground is one block down and one ahead of the feet, dx to the side. Placing
		// the crate item there is what starts its opening.
		p.placeHeldItem(p.getLocation().getBlock().getRelative(dx, -1, 1));
	}

	/** Ticks until no one is opening a crate any more, then until the rewards are handed out. */
	static void finish() {
		// Waits up to 2000 ticks. If the set is still not empty, an opening never ended. The 20
		// extra ticks leave time for rewards handed out after the opening ends.
		for (int i = 0; i < 2000 && !MonthlyCrate.PlayersOpeningCrate.isEmpty(); i++) server.tick();
		assertTrue(MonthlyCrate.PlayersOpeningCrate.isEmpty(), "still opening");
		server.tick(20);
	}

	@Test
	void placedCrateOpensWithAPhysicalKeyThenAVirtualKeyAndNotWithout() throws Exception {
		CraftPlayer p = newPlayerAtSpot(true);
		Block crate = looked(p);
		run(p, "ac set Quick");
		assertSaw(p, "You have successfully set this block to be a Quick crate!");
		// The set crate is saved in locations.yml as an entry containing crate=Quick.
		assertTrue(read("locations.yml").contains(",crate=Quick,"));

		console("ac key give " + p.getName() + " Quick 1");
		p.seen.clear();
		p.interact(Action.RIGHT_CLICK_BLOCK, crate);
		// The physical key is taken on the click itself, before the opening finishes.
		assertEquals(0, count(p, Material.TRIPWIRE_HOOK));
		finish();
		assertSaw(p, "got: ");
		String shown = null;
		// Keeps the last block line seen, the final state sent for the crate block. It must show
		// CHEST again once the opening is over.
		for (String line : p.seen) if (line.startsWith("block: ")) shown = line;
		assertEquals("block: " + crate.getX() + ",64,3 -> CHEST", shown);
		assertEquals(Material.CHEST, crate.getType());

		console("ac virtualkey give " + p.getName() + " Quick 1");
		p.seen.clear();
		p.interact(Action.RIGHT_CLICK_BLOCK, crate);
		finish();
		assertSaw(p, "got: ");
		run(p, "ac virtualkeys");
		assertSaw(p, "You have no virtual keys.");

		p.seen.clear();
		p.interact(Action.RIGHT_CLICK_BLOCK, crate);
		// With neither kind of key the click is refused, and nothing is left opening.
		assertSaw(p, "You need a key to open Quick.");
		assertTrue(MonthlyCrate.PlayersOpeningCrate.isEmpty());
	}

	/** A set Round crate whose Size is out of range is reported and leaves no opening counted. */
	@Test
	void setRoundCrateWithItsSizeOutOfRangeCountsNoOpening() {
		CraftPlayer p = newPlayerAtSpot(true);
		run(p, "ac set RoundCrate");
		console("ac key give " + p.getName() + " RoundCrate 1");
		p.seen.clear();
		p.interact(Action.RIGHT_CLICK_BLOCK, looked(p));
		assertSaw(p, "The crate is not configured properly");
		assertTrue(MonthlyCrate.PlayersOpeningCrate.isEmpty());
		// The refused Round crate must not raise the global count, which the limit of 2 is checked
		// against.
		assertEquals(0, MonthlyCrate.GlobalCratesOpening);
	}

	@Test
	void pouchRunsItsRewardCommandsAsTheConsole() {
		CraftPlayer p = newPlayerAtSpot(false);
		console("ac pouch give " + p.getName() + " DiamondPouch");
		p.seen.clear();
		// The pouch is placed on the ground one block down and two blocks nearer than the chest.
		p.placeHeldItem(looked(p).getRelative(0, -1, -2));
		assertSaw(p, "Opening your diamond pouch...");
		for (int i = 0; i < 600 && !saw(p, "You won"); i++) server.tick();
		server.tick(20);
		// The amount in the message must equal the CHEST items given, since each diamond reward is
		// now a Quick crate.
		Matcher won = Pattern.compile("You won (\\d+) diamonds").matcher(String.join("\n", p.seen));
		assertTrue(won.find(), p.seen::toString);
		assertEquals(Integer.parseInt(won.group(1)), count(p, Material.CHEST));
	}

	/** A block placed from the main hand is not taken for the off hand's crate, and a multiplier pouch placed sneaking from the off hand takes no main-hand stack. */
	@Test
	void offHandCratesAndPouchesAreTakenOnlyWhenPlacedFromTheOffHand() {
		CraftPlayer p = newPlayerAtSpot(false);
		console("ac give " + p.getName() + " Quick");
		// Slot 40 is the off hand. The crate item moves there and five stones fill the main hand.
		p.getInventory().setItem(40, p.getInventory().getItemInMainHand());
		p.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 5));
		// The placement from the main hand goes ahead and uses one stone. The off-hand crate item
		// stays and starts no opening.
		assertFalse(p.placeHeldItem(looked(p).getRelative(0, -1, -2)).isCancelled());
		assertEquals(4, count(p, Material.STONE));
		assertEquals(1, count(p, Material.CHEST));
		assertFalse(MonthlyCrate.PlayersOpeningCrate.contains(p));

		p.getInventory().clear();
		console("ac pouch give " + p.getName() + " MoneyPouch 2");
		p.getInventory().setItem(40, p.getInventory().getItemInMainHand());
		p.getInventory().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
		p.setSneaking(true);
		p.seen.clear();
		p.placeHeldItem(looked(p).getRelative(0, -1, -1));
		assertSaw(p, "Opening your money pouch...");
		assertEquals(1, count(p, Material.IRON_SWORD));
		// The test counts the money pouches as PLAYER_HEAD, so a count of 0 means both off-hand
		// pouches were taken. The single sword shows the main hand was untouched.
		assertEquals(0, count(p, Material.PLAYER_HEAD));
	}

	/** A Round crate with a Size over 10 is refused, with the item kept and no crate counted as opening. */
	@Test
	void aRoundCrateSizedOver10IsRefusedAndLeavesNothingOpening() {
		CraftPlayer p = newPlayerAtSpot(false);
		placeCrateItem(p, "RoundCrate", 0);
		assertSaw(p, "The crate is not configured properly");
		// The CHEST still in the inventory, and air where it would have been placed, show the item
		// was neither used nor placed.
		assertEquals(1, count(p, Material.CHEST));
		assertTrue(p.getLocation().getBlock().getRelative(0, 0, 1).getType().isAir());
		assertFalse(MonthlyCrate.PlayersOpeningCrate.contains(p));
	}

	@Test
	void rewardPreviewOpensOnALeftClickAndByCommandAndItsItemsStayPut() {
		CraftPlayer p = newPlayerAtSpot(true);
		run(p, "ac set Split");
		p.interact(Action.LEFT_CLICK_BLOCK, looked(p));
		assertSaw(p, "open: Split");
		assertSaw(p, "slot 0: 1 x DIAMOND \"Diamond\"");
		p.clickSlot(0, ClickType.LEFT);
		// An empty cursor after clicking slot 0 means the preview cancelled the click.
		assertTrue(p.getItemOnCursor().getType().isAir());
		p.closeInventory();
		run(p, "ac rewards Split");
		assertSaw(p, "open: Split");
		assertSaw(p, "slot 3: 1 x IRON_SWORD \"Sharp Sword\"");
	}

	@Test
	void openCommandOpensACrateOrAPouchAtTheBlockThePlayerLooksAt() {
		CraftPlayer p = newPlayerAtSpot(false);
		console("ac open " + p.getName() + " Quick");
		assertTrue(MonthlyCrate.PlayersOpeningCrate.contains(p));
		finish();
		assertSaw(p, "got: ");
		console("ac open " + p.getName() + " DiamondPouch");
		for (int i = 0; i < 600 && !saw(p, "You won"); i++) server.tick();
		assertSaw(p, "You won");
	}

	@Test
	void setCratesAreRemovedByCommandAndBySneakingLeftClick() throws Exception {
		CraftPlayer p = newPlayerAtSpot(true);
		run(p, "ac set YinYang");
		run(p, "ac remove");
		assertSaw(p, "Crate has been successfully removed!");
		assertFalse(read("locations.yml").contains(",crate=YinYang,"));
		run(p, "ac remove");
		assertSaw(p, "Crate was not removed, couldn't find the crate");

		run(p, "ac set YinYang");
		p.seen.clear();
		p.setSneaking(true);
		p.interact(Action.LEFT_CLICK_BLOCK, looked(p));
		assertSaw(p, "Crate has been successfully removed!");
		assertFalse(read("locations.yml").contains(",crate=YinYang,"));
		p.setSneaking(false);
		// The block is no longer a crate, so a plain left click opens no preview.
		p.interact(Action.LEFT_CLICK_BLOCK, looked(p));
		assertFalse(saw(p, "open: "));
	}

	@Test
	void addrewardWritesTheHeldItemToTheCrateFile() throws Exception {
		CraftPlayer p = join(true);
		p.getInventory().setItemInMainHand(new ItemStack(Material.BLAZE_ROD, 2));
		run(p, "ac addreward Knight");
		assertSaw(p, "Added! Remember to update the commands and chance for the reward");
		assertTrue(read("Crates/Knight.yml").contains("Material: BLAZE_ROD"), () -> "no reward in Knight.yml");
		run(p, "ac rewards Knight");
		assertSaw(p, "x BLAZE_ROD");
	}

	@Test
	void blockCheckReportsTheClickedBlock() {
		CraftPlayer p = join(true);
		run(p, "ac blockCheck on");
		assertSaw(p, "BlockCheck has been turned on.");
		p.interact(Action.LEFT_CLICK_BLOCK, block(7, 64, -9));
		// The report gives the block as world, x, y and z, and notes when no crate is set there.
		assertSaw(p, "world=world,x=7,y=64,z=-9 (no crate)");
		run(p, "ac blockCheck off");
		p.interact(Action.LEFT_CLICK_BLOCK, block(7, 64, -9));
		assertFalse(saw(p, "world=world,x=7"));
	}

	/** Placing a crate item is refused with the item kept: player limit, crate radius, global limit, open permission, full inventory. */
	@Test
	void placingACrateItemIsRefusedByTheLimitsRadiusPermissionAndAFullInventory() {
		// Each of a, b and c gets a separate spot. Only c has crates.reveal, which the Reveal part
		// needs.
		CraftPlayer a = newPlayerAtSpot(false), b = newPlayerAtSpot(false), c = newPlayerAtSpot(false, "crates.reveal");
		placeCrateItem(a, "Quick", 0);
		// a's second crate is 30 blocks aside, outside the radius, so the per-player limit of one
		// opening is what refuses it.
		placeCrateItem(a, "Quick", 30);
		assertSaw(a, "You are already opening 1 crate(s).");
		// b moves to a's spot, so placing 3 blocks aside falls inside the crate radius of a's
		// opening.
		b.teleport(a.getLocation());
		placeCrateItem(b, "Quick", 3);
		assertSaw(b, "You are too close to another crate being opened.");
		assertEquals(1, count(b, Material.CHEST));
		// Far from a, b opens a second crate. With a's opening that reaches the global limit of 2,
		// so c is refused.
		b.teleport(block(-500, 64, 0).getLocation());
		placeCrateItem(b, "Quick", 0);
		placeCrateItem(c, "Quick", 0);
		assertSaw(c, "Too many crates are being opened right now, try again soon.");
		assertEquals(1, count(c, Material.CHEST));
		finish();

		CraftPlayer d = newPlayerAtSpot(false);
		placeCrateItem(d, "Reveal", 0);
		// d lacks crates.reveal.
		assertSaw(d, "You can't open Reveal Crate.");
		c.getInventory().clear();
		// Slots 1 to 35 are filled and slot 0 takes the Reveal item, so the 36 storage slots are
		// full when it is placed.
		for (int i = 1; i < 36; i++) c.getInventory().setItem(i, new ItemStack(Material.DIRT));
		placeCrateItem(c, "Reveal", 0);
		assertSaw(c, "Make room in your inventory first.");
		assertEquals(1, count(c, Material.CHEST));
		assertTrue(MonthlyCrate.PlayersOpeningCrate.isEmpty());
	}

	/** A placed crate refuses a hook without a name and one named as its key but without the key's tag, and a second opening while one runs. */
	@Test
	void placedCrateRefusesLookAlikeKeysAndASecondOpening() {
		CraftPlayer p = newPlayerAtSpot(false);
		Block crate = looked(p);
		CraftPlayer op = join(true);
		op.teleport(p.getLocation());
		run(op, "ac set Quick");
		// A bare hook has the key's material but nothing else. The renamed hook below copies the
		// key's name with its colour code.
		p.getInventory().setItemInMainHand(new ItemStack(Material.TRIPWIRE_HOOK));
		p.interact(Action.RIGHT_CLICK_BLOCK, crate);
		assertSaw(p, "You need a key to open Quick.");
		ItemMeta named = p.getInventory().getItemInMainHand().getItemMeta();
		named.setDisplayName("\u00A7aQuick Key");
		p.getInventory().getItemInMainHand().setItemMeta(named);
		p.seen.clear();
		p.interact(Action.RIGHT_CLICK_BLOCK, crate);
		assertSaw(p, "You need a key to open Quick.");
		p.getInventory().clear();

		console("ac key give " + p.getName() + " Quick 2");
		// The second click comes while the first opening is still running and is refused. So after
		// finish, one of the two keys is left.
		p.interact(Action.RIGHT_CLICK_BLOCK, crate);
		p.interact(Action.RIGHT_CLICK_BLOCK, crate);
		assertSaw(p, "You are already opening a crate.");
		finish();
		assertEquals(1, count(p, Material.TRIPWIRE_HOOK));
	}
}
