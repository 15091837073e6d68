// Stand-in for the Bukkit API's org.bukkit.block.BlockState (no Minecraft server here).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface BlockState {
	Block getBlock();
	Material getType();
	void setType(Material type);
	World getWorld();
	Location getLocation();
	boolean update(boolean force, boolean applyPhysics);
}
