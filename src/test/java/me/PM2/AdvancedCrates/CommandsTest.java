/*
 * Drives each /ac subcommand against one started test server. Players join with chosen
 * permissions, and the tests then check the chat they saw, the crate, pouch and key items in their
 * inventories, the items on the ground and the stored virtual key balances. A player's chat is
 * read through chatOf and chat, and the console's through consoleChat. Tests that rewrite
 * config.yml, messages.yml or a crate file reload afterwards and restore the file in a finally
 * block, so later tests see the bundled setup. After every test all players quit.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import me.PM2.AdvancedCrates.nbt.NBTapi;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandsTest extends PluginTest {
	@BeforeAll
	static void startServer() throws Exception {
		// The server is started once for the whole class, and each test then works on it with
		// players of its own.
		start();
	}

	/** Each test has the server to its own players. */
	@AfterEach
	void everyoneLeaves() {
		// The online list is copied first, so that quitting players does not change the collection
		// being walked.
		new ArrayList<>(server.getOnlinePlayers()).forEach(server::quit);
	}

	static int count(CraftPlayer p, Predicate<ItemStack> what) {
		// Sums stack amounts over every slot and skips empty (null) slots, so two slots of 64
		// count as 128.
		return Arrays.stream(p.getInventory().getContents()).filter(i -> i != null && what.test(i)).mapToInt(ItemStack::getAmount).sum();
	}

	static Predicate<ItemStack> crate(String name) {
		// The given name is the receiver of equals, so an item that is not a crate, where
		// whatCrate gives something other than the name, simply fails the test.
		return i -> name.equals(MonthlyCrate.whatCrate(i));
	}

	static Predicate<ItemStack> pouch(String name) {
		return i -> name.equals(MonthlyCrate.whatPouch(i));
	}

	static Predicate<ItemStack> key(String name) {
		// An item counts as a key only if it carries the AC.Crate tag and the tag's value equals
		// the crate name; the contains check runs before get.
		return i -> NBTapi.contains("AC.Crate", i) && name.equals(NBTapi.get("AC.Crate", i));
	}

	/** How many of these items lie on the ground. */
	static int dropped(Predicate<ItemStack> what) {
		// Only the world named "world" is searched, and each dropped item entity adds its stack's
		// amount.
		return Bukkit.getWorld("world").getEntities().stream().filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack()).filter(what).mapToInt(ItemStack::getAmount).sum();
	}

	static int keys(CraftPlayer p, String crate) {
		// Reads the stored virtual key balance, not the key items held in the inventory.
		return PlayerData.get(plugin, p.getUniqueId()).getKeyAmount(crate);
	}

	/** Runs the command as the player; the other players' earlier messages are forgotten first. */
	static List<String> chatOf(CraftPlayer p, String command, CraftPlayer... others) {
		// Clearing the other players first means that a later chat(other) holds only what this
		// command told them.
		for (CraftPlayer o : others) o.seen.clear();
		run(p, command);
		return chat(p);
	}

	/** Runs the command as a console and returns what it was told. */
	static List<String> consoleChat(String command) {
		List<String> told = new ArrayList<>();
		// The anonymous console sender collects each message with its colour codes stripped, so
		// assertions compare plain text.
		server.dispatchCommand(new CraftConsoleCommandSender() {
			@Override
			public void sendMessage(String message) {
				told.add(ChatColor.stripColor(message));
			}
		}, command);
		return told;
	}

	/** config.yml with one line changed, then reloaded. */
	static void setConfig(String from, String to) throws Exception {
		File config = dataFile("config.yml");
		// This is a plain text replace: if from is not in the file, nothing changes, but the
		// reload still runs.
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
		console("ac reload");
	}

	@Test
	void help() {
		CraftPlayer p = join(true);
		List<String> page1 = chatOf(p, "ac");
		assertEquals("[AC] Commands (page 1 of 2):", page1.get(0));
		assertTrue(page1.contains(" /ac list - List the crates."), page1::toString);
		// The bare command, help and help 1 must all give the same first page.
		assertEquals(page1, chatOf(p, "ac help"));
		assertEquals(page1, chatOf(p, "ac help 1"));
		assertEquals("[AC] Commands (page 2 of 2):", chatOf(p, "ac help 2").get(0));
	}

	@Test
	void list() {
		// The expected line is built from MonthlyCrate.CrateNames in its own order, so it holds
		// for whatever crates are loaded.
		assertEquals(List.of(" [AC] Crate list: " + String.join(", ", MonthlyCrate.CrateNames) + "."), chatOf(join(false, "AC.List"), "ac list"));
		assertTrue(MonthlyCrate.CrateNames.contains("RoundCrate"));
	}

	@Test
	void give() {
		CraftPlayer a = join(false, "AC.Give"), b = join(false);
		// Passing b clears its earlier messages, so chat(b) below holds only its receipt.
		assertEquals(List.of("Gave 2x Round Crate."), chatOf(a, "ac give " + b.getName() + " RoundCrate 2", b));
		assertEquals(2, count(b, crate("RoundCrate")));
		assertEquals(List.of("You received 2x Round Crate."), chat(b));
	}

	@Test
	void sgive() {
		CraftPlayer a = join(true), b = join(false);
		// sgive gives without any message to the giver or the receiver, yet the item still
		// arrives.
		assertEquals(List.of(), chatOf(a, "ac sgive " + b.getName() + " RoundCrate", b));
		assertEquals(1, count(b, crate("RoundCrate")));
		assertEquals(List.of(), chat(b));
	}

	@Test
	void giveall() {
		CraftPlayer a = join(false, "AC.GiveAll"), b = join(false), c = join(false);
		// giveall also reaches the sender a, so all three players get 3 crates each.
		chatOf(a, "ac giveall InstantCrate 3", b, c);
		for (CraftPlayer p : List.of(a, b, c)) {
			assertEquals(3, count(p, crate("InstantCrate")));
			assertEquals(List.of("You received 3x Instant Crate."), chat(p));
		}
	}

	@Test
	void consoleGiveAndGiveall() {
		CraftPlayer b = join(false);
		b.seen.clear();
		console("ac give " + b.getName() + " RoundCrate 2");
		// This lower-case name gives nothing. The count therefore stays at 2 and b gets only two
		// receipts.
		console("ac give " + b.getName() + " roundcrate");
		console("ac giveall InstantCrate");
		assertEquals(2, count(b, crate("RoundCrate")));
		assertEquals(1, count(b, crate("InstantCrate")));
		assertEquals(List.of("You received 2x Round Crate.", "You received 1x Instant Crate."), chat(b));
	}

	@Test
	void pouchUsage() {
		List<String> usage = chatOf(join(true), "ac pouch");
		// Without a subcommand, pouch shows four usage lines, and the list usage comes first.
		assertEquals(4, usage.size());
		assertEquals(" /ac pouch list - Lists all Available Pouches.", usage.get(0));
	}

	@Test
	void pouchList() {
		assertEquals(List.of(" [AC] Pouch list: " + String.join(", ", MonthlyCrate.returnPouch()) + "."), chatOf(join(false, "AC.PouchList"), "ac pouch list"));
		// Three pouches are loaded from the bundled files.
		assertEquals(3, MonthlyCrate.returnPouch().size());
	}

	@Test
	void pouchGive() throws Exception {
		CraftPlayer a = join(false, "AC.PouchGive"), b = join(false);
		assertEquals(List.of(" [AC] Given 2 pouches to " + b.getName() + "!"), chatOf(a, "ac pouch give " + b.getName() + " DiamondPouch 2", b));
		assertEquals(2, count(b, pouch("DiamondPouch")));
		assertEquals(List.of("You received 2x Diamond Pouch."), chat(b));
		// With case sensitivity off, the lower-case pouch name is accepted. The finally block
		// turns it back on, because other tests expect exact-case names.
		setConfig("Give_Command_Case_Sensitive: true", "Give_Command_Case_Sensitive: false");
		try {
			chatOf(a, "ac pouch give " + b.getName() + " diamondpouch", b);
			assertEquals(List.of("You received 1x Diamond Pouch."), chat(b));
		} finally {
			setConfig("Give_Command_Case_Sensitive: false", "Give_Command_Case_Sensitive: true");
		}
	}

	@Test
	void pouchSgive() {
		CraftPlayer a = join(true), b = join(false);
		assertEquals(List.of(), chatOf(a, "ac pouch sgive " + b.getName() + " ExpPouch", b));
		assertEquals(1, count(b, pouch("ExpPouch")));
		assertEquals(List.of(), chat(b));
	}

	@Test
	void pouchGiveall() {
		CraftPlayer a = join(true), b = join(false);
		run(a, "ac pouch giveall MoneyPouch 2");
		for (CraftPlayer p : List.of(a, b)) {
			assertEquals(2, count(p, pouch("MoneyPouch")));
			// assertSaw searches everything the player has seen, so the sender's own command
			// feedback does not get in the way.
			assertSaw(p, "chat: You received 2x Money Pouch.");
		}
	}

	@Test
	void reloadRereadsTheFiles() throws Exception {
		CraftPlayer p = join(false, "AC.Reload");
		File messages = dataFile("messages.yml");
		String before = Files.readString(messages.toPath());
		Files.writeString(messages.toPath(), before.replace("The plug-in has been reloaded.", "Reloaded again."));
		try {
			// The reply comes from the rewritten messages.yml, which shows that reload reads the
			// file again.
			assertEquals(List.of("Reloaded again."), chatOf(p, "ac reload"));
		} finally {
			Files.writeString(messages.toPath(), before);
			console("ac reload");
		}
		// 16 crates are loaded after the restoring reload.
		assertEquals(16, MonthlyCrate.CrateNames.size());
	}

	@Test
	void errorsListsEachBrokenCrate() throws Exception {
		CraftPlayer p = join(false, "AC.Errors");
		// With no broken crate, the report is just the header, two blank lines and the header
		// again.
		assertEquals(List.of(" [AC]  Errors", "", "", " [AC]  Errors"), chatOf(p, "ac errors"));
		File broken = dataFile("Crates/Broken.yml");
		// A crate file with only Material and Name is enough to be reported. The finally block
		// deletes it and reloads.
		Files.writeString(broken.toPath(), "Material: CHEST\nName: Broken\n");
		try {
			console("ac reload");
			List<String> errors = chatOf(p, "ac errors");
			// The report is one line longer than the clean one, and the broken crate's name is in
			// the middle line (index 2).
			assertEquals(5, errors.size(), errors::toString);
			assertTrue(errors.get(2).contains("Broken"), errors::toString);
		} finally {
			broken.delete();
			console("ac reload");
		}
	}

	@Test
	void togglemessages() {
		CraftPlayer p = join(false, "AC.List", "AC.ToggleMessages");
		assertEquals(List.of("Crate messages disabled."), chatOf(p, "ac togglemessages"));
		// While messages are toggled off, even the reply to ac list is silent; toggling them back
		// on restores it.
		assertEquals(List.of(), chatOf(p, "ac list"));
		assertEquals(List.of("Crate messages enabled."), chatOf(p, "ac togglemessages"));
		assertEquals(1, chatOf(p, "ac list").size());
	}

	@Test
	void virtualkeysShowsTheOwnBalanceToAnyPlayer() {
		CraftPlayer p = join(false);
		// No permission is needed for a player to see their own balance.
		assertEquals(List.of("Your virtual keys:", "", "You have no virtual keys."), chatOf(p, "ac virtualkeys"));
		console("ac virtualkey give " + p.getName() + " RoundCrate 2");
		assertEquals(List.of("Your virtual keys:", "", " - RoundCrate: 2"), chatOf(p, "ac virtualkeys"));
	}

	@Test
	void virtualkeysOfAnotherPlayer() {
		CraftPlayer a = join(false, "AC.List", "AC.VGive"), b = join(false);
		console("ac virtualkey give " + b.getName() + " InstantCrate 4");
		assertEquals(List.of(b.getName() + "'s Virtual Key Balance: ", "", " - InstantCrate: 4"), chatOf(a, "ac virtualkeys " + b.getName()));
		// A name that never joined gets the same layout, with the empty-balance line.
		assertEquals(List.of("Nobody's Virtual Key Balance: ", "", "You have no virtual keys."), chatOf(a, "ac virtualkeys Nobody"));
	}

	@Test
	void keyGive() {
		CraftPlayer a = join(false, "AC.Give"), b = join(false);
		assertEquals(List.of(" [AC] Given 3 key(s) to " + b.getName() + "!"), chatOf(a, "ac key give " + b.getName() + " RoundCrate 3", b));
		assertEquals(3, count(b, key("RoundCrate")));
		assertEquals(List.of("You received 3x Round Key."), chat(b));
		// Giving physical keys leaves the virtual balance at 0.
		assertEquals(0, keys(b, "RoundCrate"));
	}

	@Test
	void keyGiveall() {
		CraftPlayer a = join(true), b = join(false);
		run(a, "ac key giveall InstantCrate 2");
		for (CraftPlayer p : List.of(a, b)) {
			assertEquals(2, count(p, key("InstantCrate")));
			assertSaw(p, "chat: You received 2x Instant Key.");
		}
	}

	@Test
	void virtualkeyWithdraw() {
		CraftPlayer p = join(false, "AC.List", "AC.Withdraw");
		console("ac virtualkey give " + p.getName() + " RoundCrate 5");
		assertEquals(List.of("You withdrew 2 RoundCrate key(s)."), chatOf(p, "ac virtualkey withdraw RoundCrate 2"));
		assertEquals(3, keys(p, "RoundCrate"));
		assertEquals(2, count(p, key("RoundCrate")));
	}

	@Test
	void virtualkeyGift() {
		CraftPlayer a = join(false, "AC.Gift"), b = join(false);
		console("ac virtualkey give " + a.getName() + " RoundCrate 5");
		assertEquals(List.of("You gave 2 RoundCrate key(s) to " + b.getName() + "."), chatOf(a, "ac virtualkey gift " + b.getName() + " RoundCrate 2", b));
		assertEquals(List.of(a.getName() + " gave you 2 RoundCrate key(s)."), chat(b));
		assertEquals(3, keys(a, "RoundCrate"));
		assertEquals(2, keys(b, "RoundCrate"));
	}

	@Test
	void virtualkeyGiveToOnlineAndOfflinePlayers() {
		CraftPlayer a = join(true), b = join(false);
		assertEquals(List.of("Gave 4 virtual key(s) to " + b.getName() + "."), chatOf(a, "ac virtualkey give " + b.getName() + " RoundCrate 4", b));
		assertEquals(List.of("You received 4 virtual Round Key."), chat(b));
		assertEquals(4, keys(b, "RoundCrate"));
		// A player who is not online gets the keys stored under the UUID from getOfflinePlayer,
		// and the sender sees no message.
		assertEquals(List.of(), chatOf(a, "ac virtualkey give Offline1 RoundCrate 3"));
		assertEquals(3, PlayerData.get(plugin, Bukkit.getOfflinePlayer("Offline1").getUniqueId()).getKeyAmount("RoundCrate"));
	}

	@Test
	void virtualkeyGiveall() {
		CraftPlayer a = join(true), b = join(false);
		console("ac virtualkey give " + b.getName() + " InstantCrate 1");
		run(a, "ac virtualkey giveall InstantCrate 2");
		assertEquals(2, keys(a, "InstantCrate"));
		// giveall adds to an existing balance: b had 1 and gains 2, making 3. The sender a also
		// gets 2.
		assertEquals(3, keys(b, "InstantCrate"));
		assertSaw(b, "chat: You received 2 virtual Instant Key.");
	}

	@Test
	void virtualkeySet() {
		CraftPlayer a = join(false, "AC.List", "AC.VSet"), b = join(false);
		assertEquals(List.of("Set the RoundCrate virtual keys of " + b.getName() + " to 7."), chatOf(a, "ac virtualkey set " + b.getName() + " RoundCrate 7"));
		assertEquals(7, keys(b, "RoundCrate"));
		run(a, "ac virtualkey set " + b.getName() + " RoundCrate -2");
		// A negative amount is stored as 0.
		assertEquals(0, keys(b, "RoundCrate"));
	}

	@Test
	void unknownCrateOrPouchIsRefusedAndNamesAreCaseExact() {
		CraftPlayer a = join(true), b = join(false);
		String crate = " [AC] That is not a valid crate name! Do /ac list and try again.";
		String pouch = " [AC] That is not a valid pouch name! Do /ac pouch list and try again.";
		String key = " [AC] That is not a valid key name! Do /ac list and try again.";
		assertEquals(List.of(crate), chatOf(a, "ac give " + b.getName() + " roundcrate"));
		assertEquals(List.of(crate), chatOf(a, "ac sgive " + b.getName() + " Nope"));
		assertEquals(List.of(crate), chatOf(a, "ac giveall Nope"));
		assertEquals(List.of(pouch), chatOf(a, "ac pouch give " + b.getName() + " exppouch"));
		assertEquals(List.of(pouch), chatOf(a, "ac pouch sgive " + b.getName() + " Nope"));
		assertEquals(List.of(pouch), chatOf(a, "ac pouch giveall Nope"));
		assertEquals(List.of(key), chatOf(a, "ac key give " + b.getName() + " Nope"));
		assertEquals(List.of(key), chatOf(a, "ac virtualkey give " + b.getName() + " Nope"));
		// None of the refused commands gave b any item.
		assertEquals(0, count(b, i -> true));
	}

	@Test
	void offlinePlayersAreRefused() {
		CraftPlayer a = join(true);
		console("ac virtualkey give " + a.getName() + " RoundCrate 2");
		assertEquals(List.of(" [AC] Failed to give the crate, make sure the player is online!"), chatOf(a, "ac give Nobody RoundCrate"));
		assertEquals(List.of(" [AC] Failed to give the pouch, make sure the player is online!"), chatOf(a, "ac pouch give Nobody ExpPouch"));
		assertEquals(List.of(" [AC] Failed to give the key, make sure the player is online!"), chatOf(a, "ac key give Nobody RoundCrate"));
		assertEquals(List.of("You can only gift keys to online players: /ac virtualkey gift <player> <crate> <amount>"), chatOf(a, "ac virtualkey gift Nobody RoundCrate"));
		// a's balance stays at 2, because the refused gift took nothing.
		assertEquals(2, keys(a, "RoundCrate"));
	}

	@Test
	void missingArgumentsGiveIncorrectArguments() {
		CraftPlayer a = join(true);
		// Each command stops short of its crate name or more arguments, and all of them must give
		// the same general reply.
		for (String command : List.of("give " + a.getName(), "sgive", "giveall", "pouch give", "pouch sgive", "pouch giveall", "key give " + a.getName(), "key giveall",
				"virtualkey withdraw", "virtualkey gift " + a.getName(), "virtualkey give " + a.getName(), "virtualkey giveall", "virtualkey set " + a.getName()))
			assertEquals(List.of("Wrong arguments. Use /ac help."), chatOf(a, "ac " + command), command);
	}

	@Test
	void setAndRemoveShowTheConsoleTheirUsageAndBlockCheckAsksForOnOrOff() {
		// The console is shown the usage lines of set and remove. A player who gives blockCheck no
		// on or off gets the argument error instead.
		assertEquals(List.of(" /ac set <CrateName> - Sets the block you are looking at as the specified crate."), consoleChat("ac set RoundCrate"));
		assertEquals(List.of(" /ac remove - Removes the crate at the block you are looking at."), consoleChat("ac remove"));
		assertEquals(List.of(" [AC] Command arguments were used incorrectly! Do /ac help 2 and try again."), chatOf(join(true), "ac blockCheck"));
	}

	@Test
	void permissions() {
		CraftPlayer none = join(false), lister = join(false, "AC.List"), vgiver = join(false, "AC.VGive"), giver = join(false, "AC.Give");
		// Different commands refuse with one of these two texts, as the cases below show.
		String noPermission = "You don't have permission to do that.", sorry = "Sorry, You Don't Have The Correct Permissions to use This Command.";
		assertEquals(List.of(noPermission), chatOf(none, "ac list"));
		assertEquals(List.of(noPermission), chatOf(vgiver, "ac virtualkey give " + none.getName() + " RoundCrate"));
		assertEquals(List.of(noPermission), chatOf(lister, "ac give " + lister.getName() + " RoundCrate"));
		assertEquals(List.of(noPermission), chatOf(lister, "ac reload"));
		assertEquals(List.of(sorry), chatOf(lister, "ac key give " + lister.getName() + " RoundCrate"));
		assertEquals(List.of(sorry), chatOf(lister, "ac virtualkey give " + lister.getName() + " RoundCrate"));
		assertEquals(List.of(sorry), chatOf(lister, "ac virtualkeys " + none.getName()));
		assertEquals(List.of(noPermission), chatOf(none, "ac virtualkey gift " + lister.getName() + " RoundCrate"));
		// The sum is 0 only if no refused command gave an item or a virtual key to anyone.
		assertEquals(0, count(lister, i -> true) + keys(none, "RoundCrate") + keys(lister, "RoundCrate"));
		// AC.Give alone is enough for giveall, which also gives the sender one crate.
		run(giver, "ac giveall RoundCrate");
		assertEquals(1, count(giver, crate("RoundCrate")));
	}

	@Test
	void amountsAreCappedAt2304() {
		CraftPlayer a = join(true), b = join(false);
		// 2304 is 36 storage slots of 64, so 5000 is capped to an amount that exactly fills an
		// empty inventory.
		assertEquals(List.of("Gave 2304x Round Crate."), chatOf(a, "ac give " + b.getName() + " RoundCrate 5000"));
		assertEquals(2304, count(b, crate("RoundCrate")));
	}

	@Test
	void physicalKeysDisabled() throws Exception {
		CraftPlayer a = join(true);
		setConfig("PhysicalKeys_Enabled: true", "PhysicalKeys_Enabled: false");
		try {
			// A player is refused while physical keys are disabled, but the console's give below
			// still hands one over.
			assertEquals(List.of("Sorry, physical keys are disabled in config.yml. If you feel like this is a mistake, change the PhysicalKeys_Enabled value to true."),
					chatOf(a, "ac key give " + a.getName() + " RoundCrate"));
			assertEquals(0, count(a, i -> true));
			console("ac key give " + a.getName() + " RoundCrate");
			assertEquals(1, count(a, key("RoundCrate")));
		} finally {
			setConfig("PhysicalKeys_Enabled: false", "PhysicalKeys_Enabled: true");
		}
	}

	@Test
	void notEnoughVirtualKeys() {
		CraftPlayer a = join(true), b = join(false);
		console("ac virtualkey give " + a.getName() + " RoundCrate 1");
		assertEquals(List.of(" [AC] You don't have enough keys to withdraw."), chatOf(a, "ac virtualkey withdraw RoundCrate 2"));
		assertEquals(List.of("You don't have enough keys to gift."), chatOf(a, "ac virtualkey gift " + b.getName() + " RoundCrate 2"));
		// An amount of 0 is refused, and the balance and inventory stay as they were.
		assertEquals(List.of(" [AC] Please enter a valid number to gift!"), chatOf(a, "ac virtualkey withdraw RoundCrate 0"));
		assertEquals(1, keys(a, "RoundCrate"));
		assertEquals(0, keys(b, "RoundCrate") + count(a, i -> true));
	}

	@Test
	void fullInventoryDropsCratesAndTurnsKeysVirtual() throws Exception {
		CraftPlayer a = join(true), b = join(false);
		// Fills all 36 storage slots with full stone stacks so that nothing more fits.
		for (int i = 0; i < 36; i++) b.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
		run(a, "ac give " + b.getName() + " RoundCrate 2");
		// Crates that do not fit are dropped on the ground.
		assertEquals(2, dropped(crate("RoundCrate")));
		run(a, "ac key give " + b.getName() + " RoundCrate 3");
		// Keys that do not fit are added as virtual keys instead, because
		// Give_As_Virtualkey_If_Inventory_Full is on and the rest is only counted, not dropped.
		assertEquals(3, keys(b, "RoundCrate"));
		console("ac virtualkey give " + a.getName() + " InstantCrate 5");
		for (int i = 0; i < 36; i++) a.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
		run(a, "ac virtualkey withdraw InstantCrate 5");
		// Withdrawing into a full inventory leaves all 5 keys in the balance.
		assertEquals(5, keys(a, "InstantCrate"));
		CraftPlayer c = join(false);
		chatOf(a, "ac key giveall InstantCrate 2", b, c);
		// b's inventory is full, so b first sees a receipt for 0 physical keys and then one for 2
		// virtual keys, while c has room and gets the keys as items.
		assertEquals(List.of("You received 0x Instant Key.", "You received 2 virtual Instant Key."), chat(b));
		assertEquals(List.of("You received 2x Instant Key."), chat(c));
		setConfig("Give_As_Virtualkey_If_Inventory_Full: true", "Give_As_Virtualkey_If_Inventory_Full: false");
		try {
			// With the virtual-key fallback off, the 4 keys that do not fit are dropped on the
			// ground and b's balance stays at 0.
			run(a, "ac key give " + b.getName() + " Round2Crate 4");
			assertEquals(0, keys(b, "Round2Crate"));
			assertEquals(4, dropped(key("Round2Crate")));
		} finally {
			// The fallback is turned back on so that later tests see the bundled config.
			setConfig("Give_As_Virtualkey_If_Inventory_Full: false", "Give_As_Virtualkey_If_Inventory_Full: true");
		}
	}
}
