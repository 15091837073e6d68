// Stand-in for the Bukkit API's org.bukkit.entity.Entity (no Minecraft server here).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
	Location getLocation();
	World getWorld();
	boolean teleport(Location location);
	int getEntityId();
	UUID getUniqueId();
	EntityType getType();
	void remove();
	String getCustomName();
	void setCustomName(String name);
	boolean isCustomNameVisible();
	void setCustomNameVisible(boolean flag);
	void setInvulnerable(boolean flag);
	void setGravity(boolean gravity);
}
