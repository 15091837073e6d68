package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.stream.Stream;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class AnimationsTest extends PluginTest {
	private static int spot;

	@BeforeAll
	static void startServer() throws Exception {
		start();
	}

	static Stream<String> bundledCrates() {
		return Stream.of(new File("src/main/resources/Crates").list()).map(f -> f.replace(".yml", "")).sorted();
	}

	/**
	 * Each bundled crate placed from its item (which is used up) runs its animation to a reward;
	 * then the spot shows what it showed before and the player may open the next one right there.
	 */
	@ParameterizedTest
	@MethodSource("bundledCrates")
	void eachAnimationRunsToItsReward(String crate) {
		CraftPlayer p = join(false);
		int x = 200 * ++spot;
		p.teleport(new Location(p.getWorld(), x + 0.5, 64, 0.5));
		console("ac give " + p.getName() + " " + crate + " 2");
		Block ground = block(x, 63, 3), placed = ground.getRelative(0, 1, 0);
		p.seen.clear();
		p.placeHeldItem(ground);
		assertEquals(1, p.getInventory().getItemInMainHand().getAmount());
		for (int i = 0; i < 2400 && (!saw(p, "got: ") || MonthlyCrate.PlayersOpeningCrate.contains(p)
				|| MonthlyCrate.PlayersPlacedCrates.getOrDefault(p.getUniqueId(), 0) > 0); i++) server.tick();
		assertTrue(saw(p, "got: "), crate + " gave no reward");
		assertFalse(MonthlyCrate.PlayersOpeningCrate.contains(p), crate + " left the player opening");

		String shown = null;
		for (String line : p.seen) if (line.startsWith("block: " + x + ",64,3 ")) shown = line;
		assertEquals("block: " + x + ",64,3 -> AIR", shown);
		assertTrue(placed.getType().isAir());
		p.placeHeldItem(ground);
		assertTrue(p.getInventory().getItemInMainHand().getType().isAir(), crate + " cannot be opened again");
	}
}
