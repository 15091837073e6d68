/*
 * Checks when virtual keys are written to virtualKeys.yml and that they come back after a restart.
 * saved() reads the file from disk each time, so the assertions see only what the plug-in has
 * written, under virtualKeys.<uuid>.<crate>.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VirtualKeysTest extends PluginTest {
	@BeforeAll
	static void startServer() throws Exception {
		start();
	}

	static YamlConfiguration saved() {
		return YamlConfiguration.loadConfiguration(dataFile("virtualKeys.yml"));
	}

	@Test
	void savedEveryMinute() {
		CraftPlayer p = join(false);
		console("ac virtualkey give " + p.getName() + " Round2Crate 6");
		// Giving keys does not write the file at once.
		assertFalse(saved().contains("virtualKeys." + p.getUniqueId()));
		// 1200 ticks is one minute at 20 ticks per second, which brings the timed save.
		server.tick(1200);
		assertEquals(6, saved().getInt("virtualKeys." + p.getUniqueId() + ".Round2Crate"));
	}

	@Test
	void savedOnReloadAndAtShutdownAndLoadedAgainAtStart() {
		CraftPlayer p = join(false);
		console("ac virtualkey give " + p.getName() + " RoundCrate 5");
		console("ac virtualkey give " + p.getName() + " InstantCrate 2");
		console("ac reload");
		String path = "virtualKeys." + p.getUniqueId();
		assertEquals(5, saved().getInt(path + ".RoundCrate"));
		assertEquals(2, saved().getInt(path + ".InstantCrate"));
		// A count set to 0 leaves no entry for that crate in the file after shutdown.
		console("ac virtualkey set " + p.getName() + " InstantCrate 0");
		server.shutdown();
		assertEquals(5, saved().getInt(path + ".RoundCrate"));
		assertFalse(saved().contains(path + ".InstantCrate"));
		// a restart: the keys are only in the file
		PlayerData.getPlayerManagerMap().clear();
		server.getPluginManager().enablePlugin(plugin);
		run(p, "ac virtualkeys");
		// InstantCrate, with 0 keys, is not listed.
		assertEquals(List.of("Your virtual keys:", "", " - RoundCrate: 5"), chat(p));
	}
}
