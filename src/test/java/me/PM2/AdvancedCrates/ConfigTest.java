/*
 * Tests the plug-in's start and reload paths on a server built in a temporary folder. The
 * @BeforeAll hook writes an older plug-in's config.yml and pouches.yml, then starts the server and
 * loads the plug-in, so the conversion has run before any test. Every test shares that server, the
 * plugin field and the data folder. A test that edits a data file restores or deletes it in a
 * finally block and reloads, so the tests after it see the bundled files again. Results are
 * checked through the lines a player has seen, item counts in the inventory, and the files on
 * disk.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.CraftServer;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start and reload paths: crate files, config values, the older plug-in's files, placed crates. */
class ConfigTest extends PluginTest {
	/** The first start finds an older plug-in's config.yml and pouches.yml in the folder the converters read. */
	@BeforeAll
	static void startServer() throws Exception {
		// A new temporary root keeps files from one run out of the next. The legacy files must
		// exist before CraftServer.start and loadPlugin, because nothing later gives the
		// converters another first start.
		File root = Files.createTempDirectory("server").toFile();
		// The folder name is read from the plug-in's own source, so the test follows whatever
		// literal the lookup compares against.
		File legacy = new File(root, "plugins/" + legacyFolder());
		legacy.mkdirs();
		// OldCrate's only prize runs a command that gives an InstantCrate, which is how the first
		// test sees the converted crate open. RoundCrate clashes with a bundled crate of the same
		// name.
		Files.writeString(new File(legacy, "config.yml").toPath(), """
				Crates:
				  OldCrate:
				    Animation: NoAnimation
				    Item: BEACON
				    Size: 1
				    Prizes:
				      a:
				        Item: STONE
				        Chance: 5
				        Commands: ['ac give %player% InstantCrate 1']
				  RoundCrate:
				    Animation: NoAnimation
				    Item: SPONGE
				    Prizes: {}
				""");
		Files.writeString(new File(legacy, "pouches.yml").toPath(), """
				Pouches:
				  OldPouch:
				    Item: SUNFLOWER
				    RandomNumberMin: 1
				    RandomNumberMax: 2
				    Rewards: []
				""");
		// server and plugin are static fields from PluginTest, set here once and used by every
		// test in the class.
		server = CraftServer.start(root);
		plugin = (MonthlyCrate) server.loadPlugin();
	}

	/** The folder name as setPouchFile and convertConfigToUpdatedFile look it up beside the plug-in's own. */
	static String legacyFolder() throws Exception {
		// Matches a loop over getParentFile().listFiles() whose first statement compares a file
		// name with equalsIgnoreCase against a string literal. Group 1 is that literal, and it may
		// hold word characters only.
		Matcher m = Pattern.compile("getParentFile\\(\\)\\.listFiles\\(\\)\\) \\{\\s+if \\(\\w+\\.getName\\(\\)\\.equalsIgnoreCase\\(\"(\\w+)\"\\)")
				.matcher(Files.readString(Path.of("src/main/java/me/PM2/AdvancedCrates/MonthlyCrate.java")));
		// If the source no longer has this shape, setup stops here, before any server is started.
		assertTrue(m.find());
		return m.group(1);
	}

	/** A legacy crate named as a bundled one is left out. */
	@Test
	void anOlderPluginsCratesAndPouchesAreConvertedOnTheFirstStart() throws Exception {
		// RoundCrate.yml still naming CHEST, not the legacy SPONGE, shows the legacy RoundCrate
		// did not replace the bundled file.
		assertTrue(Files.readString(dataFile("Crates/RoundCrate.yml").toPath()).contains("Material: CHEST"));
		CraftPlayer p = join(false);
		console("ac give " + p.getName() + " OldCrate");
		console("ac pouch give " + p.getName() + " OldPouch");
		assertEquals(1, count(p, Material.BEACON));
		assertEquals(1, count(p, Material.SUNFLOWER));
		// OldCrate has one prize, whose command gives an InstantCrate. So after 40 ticks the
		// single BARREL counted is that InstantCrate item.
		console("ac open " + p.getName() + " OldCrate");
		server.tick(40);
		assertEquals(1, count(p, Material.BARREL));
	}

	/** A crate or pouch with a load error is listed and given by no give command. */
	@Test
	void aCrateWithoutAnimationIsNotLoadedAndAnUnknownMaterialIsReportedNotThrown() throws Exception {
		CraftPlayer op = join(true);
		File unanimated = dataFile("Crates/Unanimated.yml"), badMaterial = dataFile("Crates/BadMaterial.yml"), badPouch = dataFile("Pouches/BadPouch.yml");
		// With no Animation value the crate is not loaded at all, so the list must not name it.
		Files.writeString(unanimated.toPath(), "Material: CHEST\n");
		// BadMaterial has an Animation, so it loads and appears in the list, but its Material
		// error makes every give refuse it.
		Files.writeString(badMaterial.toPath(), "Animation: NoAnimation\nMaterial: NOT_A_MATERIAL\nSize: 1\n");
		Files.writeString(badPouch.toPath(), "Material: NOT_A_MATERIAL\n");
		try {
			run(op, "ac reload");
			assertSaw(op, "The plug-in has been reloaded.");
			run(op, "ac errors");
			assertSaw(op, "The file'Unanimated.yml' in the Crates folder doesn't contain the Animation value");
			assertSaw(op, "The Material is missing or not a valid material. Path: BadMaterial.Material");
			run(op, "ac list");
			assertTrue(chat(op).get(0).contains("BadMaterial"), chat(op)::toString);
			assertFalse(chat(op).get(0).contains("Unanimated"), chat(op)::toString);
			// Both give commands are tried from the player and from the console. The console calls
			// only have to pass without throwing and without handing out an item.
			for (String give : new String[] {"give", "sgive"}) {
				run(op, "ac " + give + " " + op.getName() + " BadMaterial");
				assertSaw(op, "The crate is not configured properly");
				console("ac " + give + " " + op.getName() + " BadMaterial");
			}
			run(op, "ac pouch give " + op.getName() + " BadPouch");
			assertSaw(op, "The pouch is not configured properly");
			console("ac pouch give " + op.getName() + " BadPouch");
			// No CHEST after all seven give attempts is the check that none of them gave an item.
			assertEquals(0, count(op, Material.CHEST));
		} finally {
			// Cleanup runs even when an assertion fails, so the broken files never reach the other
			// tests sharing this folder.
			unanimated.delete();
			badMaterial.delete();
			badPouch.delete();
			console("ac reload");
		}
	}

	/**
	 * Edits config.yml and InstantCrate.yml on disk, reloads once, and checks that the new command
	 * name, the relaxed case check and the new display name all apply.
	 */
	@Test
	void reloadPicksUpAnEditedCrateTheCommandNameAndCaseSensitivity() throws Exception {
		CraftPlayer p = join(false);
		Path config = dataFile("config.yml").toPath(), crate = dataFile("Crates/InstantCrate.yml").toPath();
		String configBefore = Files.readString(config), crateBefore = Files.readString(crate);
		// Case-sensitive give is still on here, so the lower-case name matches no crate and no
		// BARREL is given.
		console("ac give " + p.getName() + " instantcrate");
		assertEquals(0, count(p, Material.BARREL));
		// These are plain text replacements, so the bundled files must hold these exact lines. If
		// one is missing, nothing changes and the later give fails.
		Files.writeString(config, configBefore.replace("main_command: ac", "main_command: crates").replace("Give_Command_Case_Sensitive: true", "Give_Command_Case_Sensitive: false"));
		Files.writeString(crate, crateBefore.replace("Name: '&a&lInstant Crate'", "Name: '&bRenamed Crate'"));
		try {
			console("ac reload");
			// Only works if both config values were reloaded: the command is now crates, and the
			// lower-case name matches.
			console("crates give " + p.getName() + " instantcrate");
			assertSaw(p, "got: 1 x BARREL \"Renamed Crate\"");
		} finally {
			// Restoring both files and reloading brings back the ac command for the tests that
			// follow.
			Files.writeString(config, configBefore);
			Files.writeString(crate, crateBefore);
			console("ac reload");
		}
	}

	@Test
	void placedCratesComeBackAfterARestartWithTheirHolograms() {
		CraftPlayer op = join(true);
		// The op stands on the stone at 20,63,20 with pitch 90, looking straight down, so ac set
		// targets that block.
		block(20, 63, 20).setType(Material.STONE);
		op.teleport(new Location(op.getWorld(), 20.5, 64, 20.5, 0, 90));
		run(op, "ac set InstantCrate");
		// Disabling and then enabling the plug-in takes the place of a server restart.
		server.getPluginManager().disablePlugin(plugin);
		server.getPluginManager().enablePlugin(plugin);
		// The hologram must reach a player who joins after the re-enable, so it is built again
		// from the saved location. The 40 ticks give it time to spawn.
		CraftPlayer near = join(false);
		server.tick(40);
		assertSaw(near, "name=\"Instant Crate\"");
	}
}
