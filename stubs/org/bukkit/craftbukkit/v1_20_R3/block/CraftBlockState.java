// Stand-in for CraftBukkit's CraftBlockState: a snapshot of a block's type that can be written back.
package org.bukkit.craftbukkit.v1_20_R3.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class CraftBlockState implements BlockState {
	private final Block block;
	private Material type;

	public CraftBlockState(Block block) {
		this.block = block;
		this.type = block.getType();
	}

	/** Writes the snapshot back; without force only while the block still has the snapshot's type. */
	@Override
	public boolean update(boolean force, boolean applyPhysics) {
		// applyPhysics is ignored here, unlike CraftBukkit.
		if (!force && block.getType() != type) return false;
		block.setType(type);
		return true;
	}
}
