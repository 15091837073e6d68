// Stand-in for CraftBukkit's CraftWorld: a world of blocks kept in a map (absent = air), its entities and chunks.
package org.bukkit.craftbukkit.v1_20_R3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.block.CraftBlock;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftArmorStand;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftItem;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftLightningStrike;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CraftWorld implements World {
	/** How far (in blocks) a player sees block changes, dropped items and particles, and hears sounds. */
	private static final double VIEW = 64;

	private final String name;
	private final Map<Long, Material> blocks = new HashMap<>();
	private final Map<Long, CraftChunk> chunks = new HashMap<>();
	private final List<CraftEntity> entities = new ArrayList<>();
	private final Spigot spigot = new Spigot() {
		@Override
		public LightningStrike strikeLightningEffect(Location loc, boolean isSilent) {
			// The isSilent flag is ignored in this stub.
			return CraftWorld.this.strikeLightningEffect(loc);
		}
	};

	public CraftWorld(String name) {
		this.name = name;
	}

	private static long key(int x, int y, int z) {
		return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | y & 0xFFF;
	}

	public synchronized Material getType(int x, int y, int z) {
		return blocks.getOrDefault(key(x, y, z), Material.AIR);
	}

	/** Sets a block and shows a change to the players near it. */
	public void setType(int x, int y, int z, Material type) {
		synchronized (this) {
			Material old = type.isAir() ? blocks.remove(key(x, y, z)) : blocks.put(key(x, y, z), type);
			if ((old == null ? Material.AIR : old) == type) return;
		}
		showInView(new Location(this, x, y, z), "block: " + x + "," + y + "," + z + " -> " + type);
	}

	/** Shows something at a place to the players who see it. */
	private void showInView(Location at, String what) {
		for (Player p : getPlayers())
			if (p.getLocation().distanceSquared(at) <= VIEW * VIEW) ((CraftPlayer) p).show(what);
	}

	@Override
	public String getName() { return name; }

	@Override
	public Block getBlockAt(int x, int y, int z) { return new CraftBlock(this, x, y, z); }

	@Override
	public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

	@Override
	public synchronized Chunk getChunkAt(int x, int z) {
		return chunks.computeIfAbsent((long) x << 32 | z & 0xFFFFFFFFL, k -> new CraftChunk());
	}

	@Override
	public Chunk getChunkAt(Location l) { return getChunkAt(l.getBlockX() >> 4, l.getBlockZ() >> 4); }

	/**
	 * A fixed spawn point in this stub, unlike Bukkit, where a world's spawn can differ and be
	 * changed.
	 */
	@Override
	public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

	public synchronized void addEntity(CraftEntity entity) { entities.add(entity); }

	public synchronized void removeEntity(CraftEntity entity) { entities.remove(entity); }

	/** The world's entities, its players included. */
	@Override
	public List<Entity> getEntities() {
		List<Entity> list;
		synchronized (this) {
			list = new ArrayList<>(entities);
		}
		list.addAll(getPlayers());
		return list;
	}

	@Override
	public List<Player> getPlayers() {
		List<Player> list = new ArrayList<>();
		for (Player p : Bukkit.getOnlinePlayers()) if (p.getWorld() == this) list.add(p);
		return list;
	}

	@Override
	public List<Entity> getNearbyEntities(Location l, double x, double y, double z) {
		return getNearbyEntities(l, x, y, z, null);
	}

	@Override
	public List<Entity> getNearbyEntities(Location l, double x, double y, double z, Predicate<Entity> filter) {
		List<Entity> list = new ArrayList<>();
		for (Entity e : getEntities()) {
			Location at = e.getLocation();
			// Compares each entity's location with the box, unlike Bukkit, which tests whether the
			// entities' bounding boxes overlap it.
			if (Math.abs(at.getX() - l.getX()) <= x && Math.abs(at.getY() - l.getY()) <= y && Math.abs(at.getZ() - l.getZ()) <= z && (filter == null || filter.test(e))) list.add(e);
		}
		return list;
	}

	@Override
	public <T extends Entity> T spawn(Location location, Class<T> clazz) {
		// Only ArmorStand can be spawned here; Bukkit spawns any spawnable entity class.
		if (clazz == ArmorStand.class) return clazz.cast(spawnEntity(location, EntityType.ARMOR_STAND));
		throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
	}

	@Override
	public Entity spawnEntity(Location location, EntityType type) {
		Location at = at(location);
		CraftEntity entity;
		switch (type) {
			case ARMOR_STAND: entity = new CraftArmorStand(at); break;
			case DROPPED_ITEM: case LIGHTNING: case PLAYER: case UNKNOWN: throw new IllegalArgumentException("Cannot spawn an entity for " + type);
			// Every other type becomes a plain living entity, unlike Bukkit, which builds the
			// entity class that fits the type.
			default: entity = new CraftLivingEntity(at, type);
		}
		addEntity(entity);
		return entity;
	}

	/** The location in this world. */
	private Location at(Location location) {
		Location at = location.clone();
		at.setWorld(this);
		return at;
	}

	@Override
	public Item dropItem(Location location, ItemStack item) {
		return drop(new CraftItem(at(location), item.clone()));
	}

	/** Lays the item on the ground: "drop: 2 x CHEST at 0,64,0" to the players in view. */
	public CraftItem drop(CraftItem item) {
		addEntity(item);
		Location at = item.getLocation();
		showInView(at, "drop: " + CraftPlayer.describe(item.getItemStack()) + " at " + at.getBlockX() + "," + at.getBlockY() + "," + at.getBlockZ());
		return item;
	}

	@Override
	public LightningStrike strikeLightningEffect(Location loc) { return new CraftLightningStrike(at(loc)); }

	/** "particle: FLAME at 2.50,65.00,2.50" to the players in view. */
	@Override
	public void spawnParticle(Particle particle, Location location, int count) {
		// The count is ignored; the particle is reported once.
		showInView(location, CraftPlayer.particle(particle.name(), location));
	}

	@Override
	public Spigot spigot() { return spigot; }

	@Override
	public String toString() { return "CraftWorld{name=" + name + "}"; }
}
