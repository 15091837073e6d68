// Stand-in for CraftBukkit's CraftChunk: a 16x16 column of a CraftWorld that can be loaded, unloaded and force-loaded.
package org.bukkit.craftbukkit.v1_20_R3;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.event.world.ChunkUnloadEvent;

public class CraftChunk implements Chunk {
	private final CraftWorld world;
	private final int x, z;
	private boolean loaded = true, forceLoaded;

	CraftChunk(CraftWorld world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	@Override
	public int getX() { return x; }

	@Override
	public int getZ() { return z; }

	@Override
	public World getWorld() { return world; }

	@Override
	public boolean isLoaded() { return loaded; }

	@Override
	public boolean load(boolean generate) {
		loaded = true;
		return true;
	}

	/** Unloads the chunk unless it is force-loaded; listeners hear of it first and may load it again. */
	@Override
	public boolean unload() {
		if (!loaded || forceLoaded) return false;
		loaded = false;
		Bukkit.getPluginManager().callEvent(new ChunkUnloadEvent(this));
		return !loaded;
	}

	@Override
	public void setForceLoaded(boolean forced) {
		forceLoaded = forced;
		if (forced) loaded = true;
	}

	@Override
	public String toString() { return "CraftChunk{x=" + x + "z=" + z + "}"; }
}
