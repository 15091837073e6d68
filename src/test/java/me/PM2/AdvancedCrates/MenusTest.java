/*
 * Tests the in-game editing menus on a server started once for the class. A player opens ac
 * config, picks items by slot or by their display name with colours stripped, and types new values
 * in chat. Slot 0 of the Home menu saves. The tests then read the written YAML back and, for a
 * crate, reload and give it to check the edit. Edits are not undone, so they stay in the shared
 * data folder.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MenusTest extends PluginTest {
	@BeforeAll
	static void startServer() throws Exception {
		start();
	}

	/** Clicks the item of that name in the open menu. */
	static void click(CraftPlayer p, String name) {
		Inventory top = p.getOpenInventory().getTopInventory();
		for (int i = 0; i < top.getSize(); i++) {
			// The first item whose stripped display name equals the given one is clicked. Two
			// items with the same plain name cannot be told apart.
			if (top.getItem(i) != null && name.equals(ChatColor.stripColor(top.getItem(i).getItemMeta().getDisplayName()))) {
				p.clickSlot(i, ClickType.LEFT);
				return;
			}
		}
		// The failure message carries every line the player has seen, to show what was on screen.
		throw new AssertionError(name + " is not in the menu: " + p.seen);
	}

	/** Types a line in chat; the menu takes it on the next tick. */
	static void type(CraftPlayer p, String line) {
		p.chat(line);
		server.tick();
	}

	static String read(String file) throws Exception {
		return Files.readString(dataFile(file).toPath());
	}

	@Test
	void configMenuTakesATypedValueAndSaveWritesItWhileClicksMoveNoItem() throws Exception {
		CraftPlayer p = join(true);
		run(p, "ac config");
		assertSaw(p, "open: Home");
		// Slot 11 of Home opens the Config.YML editor. In the next test, slots 12 and 16 open
		// Messages.YML and Crates.
		p.clickSlot(11, ClickType.LEFT);
		assertSaw(p, "open: Config.YML");
		assertSaw(p, "\"Crate_Radius\"");
		click(p, "Cant_Drop_Key");
		assertSaw(p, "Type the new value of Cant_Drop_Key");
		// An invalid boolean is refused with a message. The menu keeps waiting, so the next typed
		// line is still taken as the value.
		type(p, "maybe");
		assertSaw(p, "That is not a valid value for Cant_Drop_Key.");
		type(p, "true");
		// The value reaches the in-memory config at once, before any save.
		assertEquals(Boolean.TRUE, plugin.getConfig().get("Cant_Drop_Key"));
		click(p, "Back");
		// Clearing seen makes sure the save message checked next comes from this click.
		p.seen.clear();
		p.clickSlot(0, ClickType.LEFT);
		assertSaw(p, "Saved the file!");
		assertTrue(read("config.yml").contains("Cant_Drop_Key: true"));
		// The cursor is empty and slot 0 still shows its save item, so the click was cancelled and
		// no item moved.
		assertTrue(p.getItemOnCursor().getType().isAir());
		assertEquals("Save all settings", ChatColor.stripColor(p.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getDisplayName()));
	}

	@Test
	void messagesAndCrateSettingsAreEditedAndSavedTheSameWay() throws Exception {
		CraftPlayer p = join(true);
		run(p, "ac config");
		p.clickSlot(12, ClickType.LEFT);
		assertSaw(p, "open: Messages.YML");
		click(p, "No_Permission");
		type(p, "&cNot for you.");
		click(p, "Back");
		p.clickSlot(16, ClickType.LEFT);
		assertSaw(p, "open: Crates");
		// Split Crate opens Crates/Split.yml. Nested keys such as KeyCrate.Name and
		// Prizes.1.Chance are listed under their full dotted path.
		click(p, "Split Crate");
		assertSaw(p, "open: Split");
		click(p, "Size");
		type(p, "5");
		click(p, "Name");
		type(p, "&bRenamed Split");
		click(p, "KeyCrate.Name");
		type(p, "&bRenamed Key");
		click(p, "Prizes.1.Chance");
		type(p, "7");
		click(p, "Back");
		// Two Backs go from the crate to Crates and then to Home. One save there writes
		// messages.yml and Split.yml together.
		click(p, "Back");
		p.clickSlot(0, ClickType.LEFT);
		assertTrue(read("messages.yml").contains("No_Permission: '&cNot for you.'"), () -> "messages.yml not written");
		String split = read("Crates/Split.yml");
		// The nested keys are checked with their YAML indentation, so the values must sit under
		// KeyCrate and Prizes.1.
		for (String line : new String[] {"Size: 5", "Name: '&bRenamed Split'", "  Name: '&bRenamed Key'", "    Chance: 7"})
			assertTrue(split.contains(line), () -> line + " not in Split.yml:\n" + split);
		console("ac reload");
		run(p, "ac give " + p.getName() + " Split");
		assertSaw(p, "got: 1 x CHEST \"Renamed Split\"");
	}
	@Test
	void rerollMenuRedrawsAsThePermissionAllowsAndAcceptHandsTheRewardsOut() throws Exception {
		// Appends reroll settings to Quick.yml. The permission entry holds a permission, a count
		// of 1 and a message, separated by semicolons.
		Files.writeString(dataFile("Crates/Quick.yml").toPath(), read("Crates/Quick.yml")
				+ "\nRerollEnabled: true\nRerollPermissions:\n- 'crates.reroll;1;&cNo more rerolls'\n");
		console("ac reload");
		// Not an op; the player has only AC.Give and crates.reroll.
		CraftPlayer p = join(false, "AC.Give", "crates.reroll");
		console("ac give " + p.getName() + " Quick 1");
		p.placeHeldItem(block(40, 63, 40));
		// Allows up to 400 ticks for the opening to reach the reroll menu.
		for (int i = 0; i < 400 && !saw(p, "open: Won Rewards Reroll"); i++)
			server.tick();
		assertSaw(p, "open: Won Rewards Reroll");
		p.seen.clear();
		// The first Reroll redraws the menu. The second finds the single allowed reroll used up
		// and opens nothing.
		click(p, "Reroll");
		assertSaw(p, "open: Won Rewards Reroll");
		p.seen.clear();
		click(p, "Reroll");
		assertTrue(!saw(p, "open: "), "the one reroll crates.reroll gives is used up");
		assertTrue(!saw(p, "got: "), "nothing is handed out before Accept");
		click(p, "Accept");
		server.tick(40);
		assertSaw(p, "got: ");
	}
}
