package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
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

	/** Places one of two items of the crate given to a new player at a spot of their own, and ticks until it is opened. */
	static CraftPlayer open(String crate) {
		CraftPlayer p = join(false);
		p.teleport(new Location(p.getWorld(), 200 * ++spot + 0.5, 64, 0.5));
		console("ac give " + p.getName() + " " + crate + " 2");
		p.seen.clear();
		p.placeHeldItem(block(200 * spot, 63, 3));
		assertEquals(1, p.getInventory().getItemInMainHand().getAmount());
		for (int i = 0; i < 2400 && (!saw(p, "got: ") || MonthlyCrate.PlayersOpeningCrate.contains(p)
				|| MonthlyCrate.PlayersPlacedCrates.getOrDefault(p.getUniqueId(), 0) > 0); i++) server.tick();
		return p;
	}

	static long lines(CraftPlayer p, String regex) {
		return p.seen.stream().filter(line -> line.matches(regex)).count();
	}

	/**
	 * Each bundled crate placed from its item (which is used up) runs its animation to a reward,
	 * spawning each of its stands once; then the spot shows what it showed before and the player
	 * may open the next one right there.
	 */
	@ParameterizedTest
	@MethodSource("bundledCrates")
	void eachAnimationRunsToItsReward(String crate) {
		CraftPlayer p = open(crate);
		int x = p.getLocation().getBlockX();
		assertTrue(saw(p, "got: "), crate + " gave no reward");
		assertFalse(MonthlyCrate.PlayersOpeningCrate.contains(p), crate + " left the player opening");
		List<String> spawned = p.seen.stream().filter(line -> line.startsWith("spawn #")).map(line -> line.split(" ")[1]).collect(Collectors.toList());
		assertEquals(new HashSet<>(spawned).size(), spawned.size(), crate + " spawned a stand twice");

		String shown = null;
		for (String line : p.seen) if (line.startsWith("block: " + x + ",64,3 ")) shown = line;
		assertEquals("block: " + x + ",64,3 -> AIR", shown);
		assertTrue(block(x, 64, 3).getType().isAir());
		p.placeHeldItem(block(x, 63, 3));
		assertTrue(p.getInventory().getItemInMainHand().getType().isAir(), crate + " cannot be opened again");
	}

	/** Round hands out the five rewards it reveals (Size 4 and a best prize) once each; Reveal names each reward it gives. */
	@Test
	void roundAndRevealHandOutWhatTheyShow() {
		assertEquals(5, lines(open("RoundCrate"), "got: .*"));
		CraftPlayer p = open("Reveal");
		assertEquals(3, lines(p, "got: .*"));
		assertEquals(3, lines(p, "spawn #.* name=.*"));
	}
}
