// Stand-in for the Bukkit API's org.bukkit.block.Block (no Minecraft server here).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
	Material getType();
	void setType(Material type);
	@Deprecated
	byte getData();
	BlockState getState();
	Block getRelative(BlockFace face);
	Block getRelative(int modX, int modY, int modZ);
	World getWorld();
	Location getLocation();
	int getX();
	int getY();
	int getZ();
}
