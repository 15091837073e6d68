// Stand-in for CraftBukkit's CraftEntity: an entity with an id, a place in a CraftWorld and a name tag.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class CraftEntity implements Entity {
	private static final AtomicInteger ids = new AtomicInteger();

	private final int id = nextEntityId();
	private final EntityType type;
	/**
	 * Derived from the id so runs repeat; CraftBukkit entities get random UUIDs.
	 */
	private UUID uuid = UUID.nameUUIDFromBytes(("entity:" + id).getBytes(StandardCharsets.UTF_8));
	private Location location;
	private String customName;
	private boolean customNameVisible, dead;

	/** An entity at the location (in the location's world), not yet added to the world's entities. */
	public CraftEntity(Location location, EntityType type) {
		this.location = location.clone();
		this.type = type;
	}

	/** Entity ids are shared with the packet-only entities, as on a server. */
	public static int nextEntityId() { return ids.incrementAndGet(); }

	protected void setUniqueId(UUID uuid) { this.uuid = uuid; }

	@Override
	public Location getLocation() { return location.clone(); }

	@Override
	public World getWorld() { return location.getWorld(); }

	@Override
	public boolean teleport(Location to) {
		if (dead) return false;
		CraftWorld from = (CraftWorld) location.getWorld();
		location = to.clone();
		if (from != to.getWorld() && !(this instanceof CraftPlayer)) {
			from.removeEntity(this);
			((CraftWorld) to.getWorld()).addEntity(this);
		}
		return true;
	}

	@Override
	public int getEntityId() { return id; }

	@Override
	public UUID getUniqueId() { return uuid; }

	@Override
	public EntityType getType() { return type; }

	@Override
	public void remove() {
		dead = true;
		((CraftWorld) location.getWorld()).removeEntity(this);
	}

	@Override
	public String getCustomName() { return customName; }

	@Override
	public void setCustomName(String name) { customName = name; }

	@Override
	public boolean isCustomNameVisible() { return customNameVisible; }

	@Override
	public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }

	/**
	 * Both flags are ignored here; CraftBukkit applies them.
	 */
	@Override
	public void setInvulnerable(boolean flag) {}

	@Override
	public void setGravity(boolean gravity) {}

	@Override
	public String toString() { return getClass().getSimpleName() + "{id=" + id + "}"; }
}
