// Stand-in for CraftBukkit's CraftChunk: a 16x16 column of a CraftWorld; the stand-in world never unloads one.
package org.bukkit.craftbukkit.v1_20_R3;

import org.bukkit.Chunk;

public class CraftChunk implements Chunk {

	@Override
	public boolean isLoaded() { return true; }

	@Override
	public boolean load(boolean generate) { return true; }

	/**
	 * Does nothing here, unlike CraftBukkit's.
	 */
	@Override
	public void setForceLoaded(boolean forced) {}
}
