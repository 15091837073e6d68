/*
 * Checks the plug-in's PlaceholderAPI placeholders with the PlaceholderAPI plug-in loaded. It
 * covers virtual key counts for one crate and in total, an unknown crate, an unknown placeholder,
 * a missing player, and a plug-in message that goes through PlaceholderAPI. Each test joins a new
 * player, so that player's key counts start at zero.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlaceholdersTest extends PluginTest {
	@BeforeAll
	static void startServer() throws Exception {
		// The PlaceholderAPI plug-in is added before the plug-in loads.
		start("PlaceholderAPI");
	}

	@Test
	void virtualKeyPlaceholders() {
		CraftPlayer p = join(false);
		console("ac virtualkey give " + p.getName() + " RoundCrate 3");
		console("ac virtualkey give " + p.getName() + " InstantCrate 2");
		// The lower-case "roundcrate" still finds RoundCrate, a crate with no keys gives 0, and
		// both total forms give 3 + 2 = 5.
		assertEquals("3 2 0 5 5", PlaceholderAPI.setPlaceholders(p, "%advancedcrates_virtual_keys_roundcrate% %advancedcrates_virtual_keys_InstantCrate% "
				+ "%advancedcrates_virtual_keys_Round2Crate% %advancedcrates_virtual_keys_total% %advancedcrates_total_virtual_keys%"));
	}

	@Test
	void unknownCrateOrPlaceholderAndNoPlayer() {
		CraftPlayer p = join(false);
		// An unknown crate becomes a bracketed error text, while an unknown placeholder is left as
		// written.
		assertEquals("[Nope is an invalid crate] %advancedcrates_virtual_stuff%",
				PlaceholderAPI.setPlaceholders(p, "%advancedcrates_virtual_keys_Nope% %advancedcrates_virtual_stuff%"));
		assertEquals("", PlaceholderAPI.setPlaceholders((CraftPlayer) null, "%advancedcrates_virtual_keys_total%"));
	}

	@Test
	void pluginMessagesGoThroughPlaceholderAPI() throws Exception {
		CraftPlayer p = join(false, "AC.Reload");
		File messages = dataFile("messages.yml");
		String before = Files.readString(messages.toPath());
		// The finally block writes the file back and reloads, so later tests see the usual reload
		// message.
		Files.writeString(messages.toPath(), before.replace("The plug-in has been reloaded.", "Reloaded: %advancedcrates_virtual_keys_Nope%"));
		try {
			run(p, "ac reload");
			assertEquals(List.of("Reloaded: [Nope is an invalid crate]"), chat(p));
		} finally {
			Files.writeString(messages.toPath(), before);
			console("ac reload");
		}
	}
}
