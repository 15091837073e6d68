// Stand-in for the Bukkit API's org.bukkit.Chunk (no Minecraft server here).
package org.bukkit;

public interface Chunk {
	boolean isLoaded();
	boolean load(boolean generate);
	void setForceLoaded(boolean forced);
}
