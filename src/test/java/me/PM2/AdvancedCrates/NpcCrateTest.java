/*
 * Tests crates shown as Citizens NPCs on a server started with Citizens loaded. Setup appends
 * DisplayType to InstantCrate.yml and Quick.yml, turns Must_Hold_Key_In_Hand on, and reloads once
 * before any test. Each test sets its crate at its own x (0, 8 or 16) on a stone block at z 3. It
 * then finds the NPC by its stored x and fires Citizens click events directly through the plug-in
 * manager.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.stream.StreamSupport;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Crates shown as Citizens NPCs (a player for NPC, the DisplayEntity for MOB): /ac set places the NPC, clicks on it open, preview and remove the crate. Keys must be held. */
class NpcCrateTest extends PluginTest {
	@BeforeAll
	static void startServer() throws Exception {
		start("Citizens");
		// APPEND adds the key to the end of the bundled file. The leading newline keeps it off the
		// file's last line.
		Files.writeString(dataFile("Crates/InstantCrate.yml").toPath(), "\nDisplayType: NPC\n", StandardOpenOption.APPEND);
		Files.writeString(dataFile("Crates/Quick.yml").toPath(), "\nDisplayType: MOB\nDisplayEntity: COW\n", StandardOpenOption.APPEND);
		// A plain replace, so the bundled config must contain this false line exactly as written,
		// or the setting stays off.
		Files.writeString(dataFile("config.yml").toPath(), Files.readString(dataFile("config.yml").toPath()).replace("Must_Hold_Key_In_Hand: false", "Must_Hold_Key_In_Hand: true"));
		console("ac reload");
	}

	/** An op looking at a stone block at x,64,3 that is set as the crate. */
	static CraftPlayer setCrate(int x, String crate) {
		CraftPlayer p = join(true);
		block(x, 64, 3).setType(Material.STONE);
		// The eye point is three blocks before the stone, facing +z. Teleporting down by eyeHeight
		// - 0.5 leaves the eyes at y 64.5, the block's centre height.
		Location eye = new Location(Bukkit.getWorld("world"), x + 0.5, 64, 0.5);
		eye.setDirection(new org.bukkit.util.Vector(0, 0, 1));
		p.teleport(eye.subtract(0, p.getEyeHeight() - 0.5, 0));
		run(p, "ac set " + crate);
		return p;
	}

	static NPC npcAt(int x) {
		// Compares each NPC's stored x exactly with the block centre x + 0.5, so every test needs
		// a different x. orElseThrow fails the test when no NPC is there.
		return StreamSupport.stream(CitizensAPI.getNPCRegistry().spliterator(), false).filter(n -> n.getStoredLocation().getX() == x + 0.5).findFirst().orElseThrow();
	}

	@Test
	void rightClickOnTheNpcOpensTheCrateWithAVirtualKey() {
		CraftPlayer p = setCrate(0, "InstantCrate");
		NPC npc = npcAt(0);
		assertNotNull(npc.getStoredLocation());

		p.seen.clear();
		// Without a key the click only shows the crate's name and gives nothing.
		Bukkit.getPluginManager().callEvent(new NPCRightClickEvent(npc, p));
		assertSaw(p, "InstantCrate");
		assertTrue(!saw(p, "got: "), "no key, nothing given");

		// With a virtual key the same click opens the crate. After 40 ticks the key is spent and a
		// reward has been given.
		console("ac virtualkey give " + p.getName() + " InstantCrate 1");
		Bukkit.getPluginManager().callEvent(new NPCRightClickEvent(npc, p));
		server.tick(40);
		assertEquals(0, PlayerData.get(plugin, p.getUniqueId()).getKeyAmount("InstantCrate"));
		assertTrue(saw(p, "got: "), p.seen::toString);
	}

	/** With Must_Hold_Key_In_Hand on, a key elsewhere in the inventory does not open the crate, a held one does. */
	@Test
	void rightClickOnTheNpcTakesOnlyAHeldKey() {
		CraftPlayer p = setCrate(16, "InstantCrate");
		console("ac key give " + p.getName() + " InstantCrate 1");
		// The test expects the given key in slot 0, so holding slot 1 keeps the key in the
		// inventory but out of the hand.
		p.getInventory().setHeldItemSlot(1);
		p.seen.clear();
		Bukkit.getPluginManager().callEvent(new NPCRightClickEvent(npcAt(16), p));
		assertSaw(p, "You need a key to open InstantCrate.");
		// The refused click must leave the key in the inventory.
		assertEquals(1, count(p, Material.TRIPWIRE_HOOK));

		p.getInventory().setHeldItemSlot(0);
		Bukkit.getPluginManager().callEvent(new NPCRightClickEvent(npcAt(16), p));
		server.tick(40);
		assertEquals(0, count(p, Material.TRIPWIRE_HOOK));
		assertSaw(p, "got: ");
	}

	@Test
	void aMobCrateIsACowNpcThatOpensPreviewsAndIsRemovedByClicks() {
		CraftPlayer p = setCrate(8, "Quick");
		// The MOB display spawns a cow at the block centre, x 8.5.
		assertTrue(p.getWorld().getEntities().stream().anyMatch(e -> e.getType() == EntityType.COW && e.getLocation().getX() == 8.5));
		p.seen.clear();
		// A left click without sneaking opens the reward preview. It is closed before the right
		// click.
		Bukkit.getPluginManager().callEvent(new NPCLeftClickEvent(npcAt(8), p));
		assertSaw(p, "open: ");
		p.closeInventory();

		console("ac virtualkey give " + p.getName() + " Quick 1");
		Bukkit.getPluginManager().callEvent(new NPCRightClickEvent(npcAt(8), p));
		// 200 ticks give the Quick opening time to run to its end.
		server.tick(200);
		assertEquals(0, PlayerData.get(plugin, p.getUniqueId()).getKeyAmount("Quick"));
		assertSaw(p, "got: ");

		// A left click while sneaking removes the crate, and the cow goes with it.
		p.setSneaking(true);
		Bukkit.getPluginManager().callEvent(new NPCLeftClickEvent(npcAt(8), p));
		assertSaw(p, "Crate has been successfully removed!");
		assertTrue(p.getWorld().getEntities().stream().noneMatch(e -> e.getType() == EntityType.COW));
	}
}
