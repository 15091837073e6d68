package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A crate shown as a Citizens NPC: /ac set places the NPC, a right-click on it opens the crate with a virtual key. */
class NpcCrateTest extends PluginTest {
	@BeforeAll
	static void startServer() throws Exception {
		start("Citizens");
		Files.writeString(dataFile("Crates/InstantCrate.yml").toPath(), "\nDisplayType: NPC\n", StandardOpenOption.APPEND);
		console("ac reload");
	}

	@Test
	void rightClickOnTheNpcOpensTheCrateWithAVirtualKey() {
		CraftPlayer p = join(true);
		block(0, 64, 3).setType(Material.STONE);
		Location eye = new Location(Bukkit.getWorld("world"), 0.5, 64, 0.5);
		eye.setDirection(new org.bukkit.util.Vector(0, 0, 1));
		p.teleport(eye.subtract(0, p.getEyeHeight() - 0.5, 0));
		run(p, "ac set InstantCrate");
		NPC npc = CitizensAPI.getNPCRegistry().iterator().next();
		assertNotNull(npc.getStoredLocation());

		p.seen.clear();
		Bukkit.getPluginManager().callEvent(new NPCRightClickEvent(npc, p));
		assertSaw(p, "InstantCrate");
		assertTrue(!saw(p, "got: "), "no key, nothing given");

		console("ac virtualkey give " + p.getName() + " InstantCrate 1");
		Bukkit.getPluginManager().callEvent(new NPCRightClickEvent(npc, p));
		server.tick(40);
		assertEquals(0, PlayerData.get(plugin, p.getUniqueId()).getKeyAmount("InstantCrate"));
		assertTrue(saw(p, "got: "), p.seen::toString);
	}
}
