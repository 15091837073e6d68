package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Stream;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class AnimationsTest extends PluginTest {
	private static int spot;

	@BeforeAll
	static void startServer() throws Exception {
		start();
	}

	static Stream<String> crates() {
		return Stream.of(new File("src/main/resources/Crates").list()).map(f -> f.replace(".yml", "")).sorted();
	}

	/** Each bundled crate, placed from its item, runs its animation to the end: rewards in the inventory, the opening state cleared, the block as it was. */
	@ParameterizedTest
	@MethodSource("crates")
	void eachAnimationRunsToItsReward(String crate) {
		CraftPlayer p = join(false);
		int x = 200 * ++spot;
		p.teleport(new Location(p.getWorld(), x + 0.5, 64, 0.5));
		console("ac give " + p.getName() + " " + crate);
		Block ground = block(x, 63, 3);
		p.seen.clear();
		p.placeHeldItem(ground);
		System.out.println("=== " + crate + " " + p.getInventory().getItemInMainHand() + " opening=" + MonthlyCrate.PlayersOpeningCrate.contains(p));
		int ticks = 0;
		while (ticks < 2400 && (MonthlyCrate.PlayersOpeningCrate.contains(p) || Arrays.stream(p.getInventory().getContents()).allMatch(i -> i == null))) {
			server.tick();
			ticks++;
		}
		System.out.println("=== " + crate + " done after " + ticks + " " + Arrays.toString(p.getInventory().getContents()));
		assertTrue(Arrays.stream(p.getInventory().getContents()).anyMatch(i -> i != null), crate + " gave nothing");
		assertFalse(MonthlyCrate.PlayersOpeningCrate.contains(p));
		server.tick(100);
		assertEquals(Material.AIR, ground.getRelative(0, 1, 0).getType());
	}
}
