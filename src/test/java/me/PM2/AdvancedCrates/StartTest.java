/*
 * Checks a first start on an empty data folder. The default files and the RoundCrate crate file
 * are written, 16 crates and 3 pouches load, and no load error is recorded.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {
	@BeforeAll
	static void startServer() throws Exception {
		start();
	}

	@Test
	void firstStartWritesEveryFileAndLoadsEveryCrateWithoutErrors() {
		for (String f : new String[] {"config.yml", "messages.yml", "sounds.yml", "mysteryItems.yml", "locations.yml", "virtualKeys.yml", "Crates/RoundCrate.yml"})
			assertTrue(dataFile(f).isFile(), f);
		assertEquals(16, MonthlyCrate.CrateNames.size());
		assertEquals(3, MonthlyCrate.PouchNames.size());
		assertTrue(MonthlyCrate.Errors.isEmpty(), MonthlyCrate.Errors::toString);
	}
}
