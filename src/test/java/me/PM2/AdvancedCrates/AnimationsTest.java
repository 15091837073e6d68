package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import me.PM2.AdvancedCrates.animations.breakout.BreakoutAnimation;
import me.PM2.AdvancedCrates.animations.round.Round2Animation;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class AnimationsTest extends PluginTest {
	/**
	 * Each test run moves 200 blocks further along x, so animations never share a spot.
	 */
	private static int spot;

	@BeforeAll
	static void startServer() throws Exception {
		start();
	}

	static Stream<String> bundledCrates() {
		// The bundled crate file names without ".yml", sorted so the runs always come in one
		// order.
		return Stream.of(new File("src/main/resources/Crates").list()).map(f -> f.replace(".yml", "")).sorted();
	}

	/** Places one of two items of the crate given to a new player at a spot of their own, and ticks until it is opened. */
	static CraftPlayer open(String crate) {
		CraftPlayer p = join(false);
		// The crate goes 3 blocks south on the block at y 63, so it sits at y 64 in front of the
		// player.
		p.teleport(new Location(p.getWorld(), 200 * ++spot + 0.5, 64, 0.5));
		console("ac give " + p.getName() + " " + crate + " 2");
		// Cleared so that only lines from this opening are checked.
		p.seen.clear();
		p.placeHeldItem(block(200 * spot, 63, 3));
		// Two were given, one is placed and one must remain.
		assertEquals(1, p.getInventory().getItemInMainHand().getAmount());
		// Ticks until a reward line arrives and the player is no longer opening and has no placed
		// crates. 2400 ticks is the upper bound.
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
		// Stand ids from the "spawn #id" lines; a repeated id means a stand was spawned twice.
		List<String> spawned = p.seen.stream().filter(line -> line.startsWith("spawn #")).map(line -> line.split(" ")[1]).collect(Collectors.toList());
		assertEquals(new HashSet<>(spawned).size(), spawned.size(), crate + " spawned a stand twice");

		String shown = null;
		// Keeps the last block change seen at the crate spot, which must set it back to AIR.
		for (String line : p.seen) if (line.startsWith("block: " + x + ",64,3 ")) shown = line;
		assertEquals("block: " + x + ",64,3 -> AIR", shown);
		assertTrue(block(x, 64, 3).getType().isAir());
		// Placing the remaining item must use it up, so the same spot takes a new crate.
		p.placeHeldItem(block(x, 63, 3));
		assertTrue(p.getInventory().getItemInMainHand().getType().isAir(), crate + " cannot be opened again");
	}

	/** Round hands out the five rewards it reveals (Size 4 and a best prize) once each; Reveal names each reward it gives. */
	@Test
	void roundAndRevealHandOutWhatTheyShow() {
		// Size 4 plus the best prize makes five rewards.
		assertEquals(5, lines(open("RoundCrate"), "got: .*"));
		CraftPlayer p = open("Reveal");
		assertEquals(3, lines(p, "got: .*"));
		// Each revealed reward stand carries a name.
		assertEquals(3, lines(p, "spawn #.* name=.*"));
	}

	/**
	 * A no-repeat Breakout crate keeps the opener's blacklisted reward out, drawn with packets
	 * or with a real armor stand, and hands out its three rewards either way.
	 */
	@Test
	void breakoutKeepsBlacklistedRewardsOutInBothModes() throws Exception {
		// The blacklisted DIAMOND has chance 1000 against 1 for each other prize, so it would win
		// almost every draw if it were let in.
		Files.writeString(dataFile("Crates/BreakoutRules.yml").toPath(), """
				Animation: Breakout
				Material: CHEST
				Size: 3
				RewardsDontRepeat: true
				Prizes:
				  black: {Material: DIAMOND, Chance: 1000, GiveConfiguratedItem: true, BlacklistedPerms: [anim.black]}
				  a: {Material: DIRT, Chance: 1, GiveConfiguratedItem: true}
				  b: {Material: STONE, Chance: 1, GiveConfiguratedItem: true}
				  c: {Material: SAND, Chance: 1, GiveConfiguratedItem: true}
				""");
		console("ac reload");
		// Holding anim.black puts the player on the DIAMOND's blacklist.
		CraftPlayer p = join(false, "anim.black");
		p.teleport(new Location(p.getWorld(), 200 * ++spot + 0.5, 64, 0.5));
		console("ac give " + p.getName() + " BreakoutRules 1");
		p.seen.clear();
		p.placeHeldItem(block(200 * spot, 63, 3));
		// Lets the placed crate, drawn with packets, finish first.
		server.tick(240);
		RepeatingTaskHelper h = new RepeatingTaskHelper();
		// The same crate again with a real armor stand (the false argument), repeating every 2
		// ticks off the main thread.
		h.setTaskID(server.getScheduler().scheduleAsyncRepeatingTask(plugin, new BreakoutAnimation(h, p, block(200 * spot, 64, 6).getLocation(), new HashSet<>(),
				MonthlyCrate.getCratesHandler().getCrate("BreakoutRules"), false), 0, 2));
		server.tick(240);
		// Three rewards from each of the two runs.
		assertEquals(6, lines(p, "got: .*"));
		assertEquals(0, count(p, Material.DIAMOND));
	}

	/** A viewer who walks away from the spinning Contraband rewards and comes back sees them spawned again. */
	@Test
	void contrabandRewardsSpawnAgainForAViewerWhoComesBack() {
		CraftPlayer p = join(false), v = join(false);
		Location at = new Location(p.getWorld(), 200 * ++spot + 0.5, 64, 0.5);
		p.teleport(at);
		// The viewer stands 4 blocks away, close enough to see the animation.
		v.teleport(at.clone().add(4, 0, 0));
		console("ac give " + p.getName() + " ContrabandCrate 1");
		p.placeHeldItem(block(200 * spot, 63, 3));
		// 160 ticks let the rewards spawn and start moving.
		server.tick(160);
		// 1000 blocks out takes the viewer out of view. Clearing after the return keeps only what
		// is shown again.
		v.teleport(at.clone().add(1000, 0, 0));
		server.tick(4);
		v.teleport(at.clone().add(4, 0, 0));
		v.seen.clear();
		server.tick(2);
		List<String> moved = v.seen.stream().filter(line -> line.startsWith("move #")).map(line -> line.split(" ")[1]).distinct().collect(Collectors.toList());
		assertFalse(moved.isEmpty());
		// Every stand that moved after the return must have been spawned again for the viewer.
		for (String id : moved) assertTrue(saw(v, "spawn " + id + " "), id + " not spawned again: " + v.seen);
	}

	/** A Pyramid crate of five prizes, revealed in pairs one tick apart, hands out all five. */
	@Test
	void pyramidHandsOutEveryPrizeItReveals() throws Exception {
		// Min and max prize size both become 5, so exactly five prizes.
		assertEquals(5, lines(open(copy("PyramidCrate", "PyramidFive", "MinPrizeSize: 1", "MinPrizeSize: 5", "MaxPrizeSize: 2", "MaxPrizeSize: 5")), "got: .*"));
	}

	/** A copy of a bundled crate's file under a new name, with texts replaced (from, to, ...); then a reload. */
	static String copy(String crate, String name, String... replace) throws Exception {
		Path file = dataFile("Crates/" + crate + ".yml").toPath();
		String text = Files.readString(file);
		// replace holds from-to pairs, each applied to the whole text in order.
		for (int i = 0; i < replace.length; i += 2) text = text.replace(replace[i], replace[i + 1]);
		Files.writeString(file.resolveSibling(name + ".yml"), text);
		console("ac reload");
		return name;
	}

	/** Round with a PrizeSize (its own cap on paid rewards) still pays each of its five reveals once. */
	@Test
	void roundWithAPrizeSizePaysEachRevealOnce() throws Exception {
		// PrizeSize 2 goes on the line after Size: 4, yet all five reveals still pay.
		assertEquals(5, lines(open(copy("RoundCrate", "RoundPrize", "Size: 4", "Size: 4\nPrizeSize: 2")), "got: .*"));
	}

	/** Round2 without mystery items re-rolls every round, and its guaranteed reward is among the winners. */
	@Test
	void round2KeepsItsGuaranteedRewardThroughEveryRound() throws Exception {
		// Adds prize '0' with Chance 0 and GuaranteedReward, so only that flag can make it win. It
		// must be paid exactly once.
		CraftPlayer p = open(copy("Round2Crate", "Round2Sure", "MysteryItems: true", "MysteryItems: false", "\nPrizes:", "\nPrizes:\n  '0':\n    Material: BEACON\n    Chance: 0\n    GuaranteedReward: true\n    GiveConfiguratedItem: true\n    Commands: []"));
		assertEquals(1, lines(p, "got: 1 x BEACON"));
	}

	/** Round2's mystery best prize opens with no mystery names set, as its ring slots do. */
	@Test
	void round2MysteryOpensWithoutMysteryNames() throws Exception {
		Path names = dataFile("mysteryItems.yml").toPath();
		String before = Files.readString(names);
		// The file is cut at the Round2 names key and the key is set to an empty list. The finally
		// block restores it.
		Files.writeString(names, before.substring(0, before.indexOf("Round2_Mystery_Item_Names")) + "Round2_Mystery_Item_Names: []\n");
		console("ac reload");
		try {
			assertEquals(3, lines(open("Round2Crate"), "got: .*"));
		} finally {
			Files.writeString(names, before);
			console("ac reload");
		}
	}

	/**
	 * Round2 with real armor stands (packet mode off, scheduled as the place listener does) reveals
	 * each mystery slot and the best prize, hands out the winners and leaves no stand.
	 */
	@Test
	void round2WithRealStandsRevealsAndHandsOut() {
		CraftPlayer p = join(false);
		// The crate block is used directly, with no item placed, so the animation is scheduled by
		// hand below.
		Location placed = block(200 * ++spot, 64, 3).getLocation();
		p.teleport(placed.clone().add(0.5, 0, -2.5));
		Crate crate = MonthlyCrate.getCratesHandler().getCrate("Round2Crate");
		RepeatingTaskHelper h = new RepeatingTaskHelper();
		// The origin is offset from the block and raised by RoundHowHigh; false turns packet mode
		// off.
		h.setTaskID(server.getScheduler().scheduleAsyncRepeatingTask(plugin, new Round2Animation(h, placed.clone().add(-0.2, crate.getRoundHowHigh(), 0.7), crate, "Round2Crate", p, new HashSet<>(), placed, false), 0, 2));
		for (int i = 0; i < 2400 && lines(p, "got: .*") < 3; i++) server.tick();
		// 200 more ticks let the stands be removed before they are counted.
		server.tick(200);
		assertEquals(3, lines(p, "got: .*"));
		assertEquals(0, p.getWorld().getEntities().stream().filter(e -> e instanceof ArmorStand && e.getLocation().distance(placed) < 20).count());
	}
}
