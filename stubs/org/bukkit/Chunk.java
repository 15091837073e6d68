// Stand-in for the Bukkit API's org.bukkit.Chunk (no Minecraft server here).
package org.bukkit;

public interface Chunk {
	int getX();
	int getZ();
	World getWorld();
	boolean isLoaded();
	boolean load(boolean generate);
	boolean unload();
	void setForceLoaded(boolean forced);
}
