/*
 * Follows the reward item spinning above a crate through the entity lines in each player's seen
 * log: a spawn with an id, item updates and a removal. Players are turned to face the block they
 * make into a crate, and each test uses its own coordinates. The tests cover a player walking
 * away, an opening, a reload with crates in two worlds, and a crate no one is near.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.WorldCreator;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.event.block.Action;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RewardsPreviewItemSpinning: the reward item spinning above a placed crate, for each player near. */
class PreviewItemTest extends PluginTest {
	@BeforeAll
	static void startServer() throws Exception {
		start();
		// Only RoundCrate gets the option, and the reload makes it take effect.
		Files.writeString(dataFile("Crates/RoundCrate.yml").toPath(), "\nRewardsPreviewItemSpinning: true\n", StandardOpenOption.APPEND);
		console("ac reload");
	}

	/** The id of the item entity the player was sent. */
	static String itemId(CraftPlayer p) {
		synchronized (p.seen) {
			// A line looks like "spawn #<n> item ...", and the second word, "#<n>", is the id.
			// orElseThrow fails the test if no item was spawned.
			return p.seen.stream().filter(s -> s.matches("spawn #\\d+ item .*")).findFirst().orElseThrow().split(" ")[1];
		}
	}

	@Test
	void eachPlayerNearSeesItsItemChangeAndGoAndTheOpenerSeesItAgainAfterTheOpening() {
		CraftPlayer p = join(true), q = join(false);
		block(2, 64, 3).setType(Material.STONE);
		Location at = new Location(p.getWorld(), 2.5, 64, 0.5);
		// Turns the eyes toward the centre of the block at 2,64,3. The direction is the target
		// 2.5,64.5,3.5 minus the eye position, which gives (0, 0.5 - eye height, 3).
		at.setDirection(new Vector(2.5, 64.5, 3.5).subtract(at.clone().add(0, p.getEyeHeight(), 0).toVector()));
		p.teleport(at);
		q.teleport(at);
		run(p, "ac set RoundCrate");
		// After 70 ticks each viewer must have at least 3 "item" lines for its id, which shows the
		// item changing.
		server.tick(70);
		for (CraftPlayer r : new CraftPlayer[] {p, q}) {
			String id = itemId(r);
			assertTrue(r.seen.stream().filter(s -> s.startsWith("item " + id + " ")).count() >= 3, "item " + id + " does not change");
		}

		String id = itemId(q);
		// Moving q 500 blocks away must remove its item within 20 ticks.
		q.teleport(at.clone().add(500, 0, 0));
		server.tick(20);
		assertSaw(q, "remove " + id);

		console("ac virtualkey give " + p.getName() + " RoundCrate 1");
		// p's id is read before the log is cleared, because itemId reads that log.
		id = itemId(p);
		p.seen.clear();
		p.interact(Action.RIGHT_CLICK_BLOCK, block(2, 64, 3));
		// Ticks until a reward arrives, up to 2000 times. The item must be removed during the
		// opening and spawned again with the same id within 100 more ticks.
		for (int i = 0; i < 2000 && !saw(p, "got: "); i++) server.tick();
		assertTrue(saw(p, "got: "), "no rewards");
		assertTrue(saw(p, "remove " + id), "no remove of the item");
		server.tick(100);
		assertTrue(saw(p, "spawn " + id + " item"), "no new spawn of the item");
	}

	@Test
	void reloadTakesDownTheItemsOfACrateSetAtOneSpotInTwoWorldsWithAPlayerWhoSawNone() {
		CraftPlayer p = join(true), r = join(false);
		// The same block position gets a crate in both "world" and "other". r stands beside p only
		// in "world".
		int x = -200;
		for (String world : new String[] {"world", "other"}) {
			Location at = new Location(server.createWorld(new WorldCreator(world)), x + 0.5, 64, 0.5);
			at.getWorld().getBlockAt(x, 64, 3).setType(Material.STONE);
			at.setDirection(new Vector(x + 0.5, 64.5, 3.5).subtract(at.clone().add(0, p.getEyeHeight(), 0).toVector()));
			p.teleport(at);
			r.teleport(world.equals("world") ? at : r.getLocation());
			run(p, "ac set RoundCrate");
		}
		server.tick(40);
		String id = itemId(p);
		// This player joins just before the reload and has seen no item.
		join(false);
		// The reload must remove p's item and still end with its usual message.
		run(p, "ac reload");
		assertSaw(p, "remove " + id);
		assertSaw(p, "The plug-in has been reloaded.");
	}

	/** A crate set after the item was first built, with no one near it, is updated without an error each second. */
	@Test
	void aCrateSetLaterWithNoOneNearIsUpdatedWithoutAnError() {
		CraftPlayer p = join(true);
		// The first 40 ticks let the preview item be built before this crate is set.
		server.tick(40);
		block(600, 64, 3).setType(Material.STONE);
		Location at = new Location(p.getWorld(), 600.5, 64, 0.5);
		at.setDirection(new Vector(600.5, 64.5, 3.5).subtract(at.clone().add(0, p.getEyeHeight(), 0).toVector()));
		p.teleport(at);
		run(p, "ac set RoundCrate");
		p.teleport(at.clone().add(1000, 0, 0));
		List<LogRecord> errors = new ArrayList<>();
		// Any record logged from here on counts as an error, so only the ticks below are checked.
		Bukkit.getLogger().addHandler(new Handler() {
			public void publish(LogRecord r) { errors.add(r); }
			public void flush() {}
			public void close() {}
		});
		server.tick(40);
		assertTrue(errors.isEmpty(), () -> errors.get(0).getMessage() + ": " + errors.get(0).getThrown());
	}
}
