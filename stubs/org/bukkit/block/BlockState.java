// Stand-in for the Bukkit API's org.bukkit.block.BlockState (no Minecraft server here).
package org.bukkit.block;

public interface BlockState {
	boolean update(boolean force, boolean applyPhysics);
}
