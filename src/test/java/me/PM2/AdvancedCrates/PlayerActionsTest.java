/*
 * Each test joins its own player and uses its own spot (x 200, 400, 600), so one test's crates and
 * dropped items stay away from another's. The setup edits config.yml and two crate files and then
 * reloads, so every test runs with the changed options. What a player was sent is read back from
 * the player's seen log through the base class's helpers.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.event.block.Action;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the plug-in makes of a player's drops, block breaks, clicks in the air, game mode and sneaking, and what players see on the ground. */
class PlayerActionsTest extends PluginTest {
	/** Keys cannot be dropped, crates cannot be opened in creative, Quick opens at once when placed sneaking and Split shows flames. */
	@BeforeAll
	static void startServer() throws Exception {
		start();
		Path config = dataFile("config.yml").toPath();
		// Each replace only changes something if config.yml holds that exact "false" line.
		Files.writeString(config, Files.readString(config).replace("Cant_Drop_Key: false", "Cant_Drop_Key: true").replace("Cant_Open_Creative: false", "Cant_Open_Creative: true"));
		// The leading newline starts the appended top-level key on a line of its own.
		Files.writeString(dataFile("Crates/Quick.yml").toPath(), "\nShiftInstaOpen: true\n", StandardOpenOption.APPEND);
		Files.writeString(dataFile("Crates/Split.yml").toPath(), "\nCrateParticles:\n  ring:\n    Particle: FLAME\n    Points: 4\n", StandardOpenOption.APPEND);
		// The edits above take effect through this reload.
		console("ac reload");
	}

	@Test
	void aKeyIsNotDropped() {
		CraftPlayer p = join(false);
		console("ac key give " + p.getName() + " Quick 1");
		// The drop event is cancelled, the key stays in the inventory and no drop is reported to
		// the player.
		assertTrue(p.dropHeldItem().isCancelled());
		assertEquals(1, count(p, Material.TRIPWIRE_HOOK));
		assertFalse(saw(p, "drop: "));
	}

	@Test
	void aSetCrateShowsItsParticlesAndItsBlockIsNotBrokenWhileStoneIs() {
		// This player is an op, which the other tests here do not need, so that it can run "ac
		// set".
		CraftPlayer p = join(true);
		p.teleport(new Location(p.getWorld(), 200.5, 64, 0.5));
		// Both blocks are made stone so they can be broken. Only the one that "ac set" turns into
		// the crate must survive the break.
		Block crate = block(200, 65, 3), stone = block(201, 64, 3);
		crate.setType(Material.STONE);
		stone.setType(Material.STONE);
		run(p, "ac set Split");
		// Five ticks are given for the crate's flame particles to be sent.
		server.tick(5);
		assertSaw(p, "particle: FLAME at ");
		p.breakBlock(crate);
		p.breakBlock(stone);
		assertEquals(Material.STONE, crate.getType());
		assertTrue(stone.getType().isAir());
	}

	@Test
	void aCrateItemClickedInTheAirTellsWhereToPlaceIt() {
		CraftPlayer p = join(false);
		console("ac give " + p.getName() + " Quick");
		p.interact(Action.RIGHT_CLICK_AIR, null);
		assertSaw(p, "Place the crate on the ground to open it.");
	}

	@Test
	void aCratePlacedInCreativeIsRefusedAndOnePlacedSneakingOpensAtOnce() {
		CraftPlayer p = join(false);
		p.teleport(new Location(p.getWorld(), 400.5, 64, 0.5));
		console("ac give " + p.getName() + " Quick");
		p.setGameMode(GameMode.CREATIVE);
		// In creative the place event is cancelled, the chest stays in the inventory and the
		// player is not marked as opening.
		assertTrue(p.placeHeldItem(block(400, 63, 2)).isCancelled());
		assertEquals(1, count(p, Material.CHEST));
		assertFalse(MonthlyCrate.PlayersOpeningCrate.contains(p));

		p.setGameMode(GameMode.SURVIVAL);
		// ShiftInstaOpen is set and the player is sneaking, so placing the crate opens it. The
		// chest is used up and the player is not left in PlayersOpeningCrate.
		p.setSneaking(true);
		p.placeHeldItem(block(400, 63, 2));
		assertSaw(p, "Thanks for opening the Quick Crate");
		assertEquals(0, count(p, Material.CHEST));
		assertFalse(MonthlyCrate.PlayersOpeningCrate.contains(p));
	}

	@Test
	void whatAFullInventoryCannotTakeIsDroppedAtThePlayersFeet() {
		CraftPlayer p = join(false);
		p.teleport(new Location(p.getWorld(), 600.5, 64, 0.5));
		// The inventory is filled first: 2304 = 36 × 64, that is 36 main slots of 64 chests each.
		// The next 2 chests do not fit and must drop at the player's block position.
		console("ac give " + p.getName() + " Quick 2304");
		console("ac give " + p.getName() + " Quick 2");
		assertSaw(p, "drop: 2 x CHEST \"Quick Crate\" at 600,64,0");
	}
}
