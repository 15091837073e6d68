/*
 * Checks the completer of the "ac" command for one op player. It covers the sub-command list,
 * matching of partly typed words, and crate, pouch and player-name suggestions at each argument
 * position. Completions are taken straight from the command's TabCompleter, which is found in the
 * server's command map.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.List;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_20_R3.CraftServer;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TabCompleteTest extends PluginTest {
	static CraftPlayer p;

	@BeforeAll
	static void startServer() throws Exception {
		start();
		p = join(true);
	}

	/** What the completer set on the registered command offers for the line typed so far, as when the player presses tab. */
	static List<String> tab(String line) throws Exception {
		// commandMap is read by reflection, with setAccessible, to reach the registered command.
		Field field = CraftServer.class.getDeclaredField("commandMap");
		field.setAccessible(true);
		PluginCommand command = (PluginCommand) ((SimpleCommandMap) field.get(server)).getCommand(line.substring(0, line.indexOf(' ')));
		// The text after the first space is split with limit -1, so a trailing space leaves an
		// empty last argument. For example, "ac give " gives ["give", ""], which asks for the next
		// word.
		return command.getTabCompleter().onTabComplete(p, command, command.getLabel(), line.substring(line.indexOf(' ') + 1).split(" ", -1));
	}

	@Test
	void subCommands() throws Exception {
		// Suggestions come back sorted, and typing "GI" still finds give and giveall.
		assertEquals(List.of("addreward", "blockCheck", "config", "errors", "give", "giveall", "help", "key", "list", "open", "pouch", "reload", "remove", "rewards", "set", "sgive",
				"togglemessages", "virtualkey", "virtualkeys"), tab("ac "));
		assertEquals(List.of("give", "giveall"), tab("ac GI"));
		// The expected pouch sub-commands are sorted before the comparison.
		assertEquals(List.of("list", "give", "sgive", "giveall").stream().sorted().toList(), tab("ac pouch "));
		assertEquals(List.of("gift", "give", "giveall"), tab("ac virtualkey gi"));
		assertEquals(List.of("give", "giveall"), tab("ac key "));
	}

	@Test
	void cratePouchAndPlayerNames() throws Exception {
		// p is the only player online in this JVM.
		assertEquals(List.of(p.getName()), tab("ac give "));
		assertEquals(List.of("Round2Crate", "RoundCrate"), tab("ac give " + p.getName() + " round"));
		// Nothing is offered after a full crate name followed by a space.
		assertEquals(List.of(), tab("ac give " + p.getName() + " RoundCrate "));
		assertEquals(List.of("Round2Crate", "RoundCrate"), tab("ac giveall Round"));
		assertEquals(List.of(p.getName()), tab("ac pouch give "));
		assertEquals(List.of("DiamondPouch"), tab("ac pouch sgive " + p.getName() + " d"));
		assertEquals(List.of("ExpPouch"), tab("ac pouch giveall E"));
		assertEquals(List.of("InstantCrate"), tab("ac key give " + p.getName() + " Inst"));
		assertEquals(List.of("InstantCrate"), tab("ac virtualkey withdraw Inst"));
		assertEquals(List.of("InstantCrate"), tab("ac virtualkey set " + p.getName() + " Inst"));
	}
}
