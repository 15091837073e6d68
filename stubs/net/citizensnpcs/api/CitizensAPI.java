// Stand-in for Citizens' CitizensAPI (no Minecraft server here): one in-memory NPC registry whose NPCs
// are entities spawned into the stand-in world.
package net.citizensnpcs.api;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftLivingEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public final class CitizensAPI {

	private static final MemoryRegistry registry = new MemoryRegistry();

	private CitizensAPI() {
	}

	public static NPCRegistry getNPCRegistry() {
		return registry;
	}

	private static final class MemoryRegistry implements NPCRegistry {
		private final Map<Integer, NPC> npcs = new ConcurrentHashMap<>();
		private final AtomicInteger nextId = new AtomicInteger();

		@Override
		public NPC createNPC(EntityType type, String name) {
			NPC npc = new MemoryNPC(nextId.getAndIncrement(), type, name);
			npcs.put(npc.getId(), npc);
			return npc;
		}

		@Override
		public Iterator<NPC> iterator() {
			return npcs.values().iterator();
		}
	}

	private static final class MemoryNPC implements NPC {
		private final int id;
		private final EntityType type;
		private final String name;
		private Location stored;
		private Entity entity;

		private MemoryNPC(int id, EntityType type, String name) {
			this.id = id;
			this.type = type;
			this.name = name;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public Location getStoredLocation() {
			return entity != null ? entity.getLocation() : stored;
		}

		@Override
		public boolean spawn(Location location) {
			// Spawning fires no NPCSpawnEvent here, unlike Citizens, whose listeners can cancel a
			// spawn.
			if (entity != null) return false;
			stored = location.clone();
			// Made directly, as Citizens does, since the world spawns no players.
			CraftLivingEntity body = new CraftLivingEntity(stored, type);
			((CraftWorld) stored.getWorld()).addEntity(body);
			entity = body;
			entity.setCustomName(name);
			entity.setCustomNameVisible(true);
			return true;
		}

		@Override
		public void destroy() {
			if (entity != null) {
				stored = entity.getLocation();
				entity.remove();
				entity = null;
			}
			registry.npcs.remove(id);
		}
	}
}
