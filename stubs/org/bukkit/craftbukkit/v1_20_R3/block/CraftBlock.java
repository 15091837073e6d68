// Stand-in for CraftBukkit's CraftBlock: a view of one position of a CraftWorld.
package org.bukkit.craftbukkit.v1_20_R3.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;

public class CraftBlock implements Block {
	private final CraftWorld world;
	private final int x, y, z;

	public CraftBlock(CraftWorld world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public Material getType() { return world.getType(x, y, z); }

	@Override
	public void setType(Material type) { world.setType(x, y, z, type); }

	/** Blocks have no data values since 1.13. */
	@Override
	public byte getData() { return 0; }

	/**
	 * Only player heads get a special state here; CraftBukkit also gives chests and other tile
	 * blocks their own state types.
	 */
	@Override
	public BlockState getState() {
		Material type = getType();
		// Always 0 in this stub, whereas CraftBukkit converts the block's data to a legacy data
		// value.
		return type == Material.PLAYER_HEAD || type == Material.PLAYER_WALL_HEAD ? new CraftSkull(this) : new CraftBlockState(this);
	}

	@Override
	public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }

	@Override
	public Block getRelative(int modX, int modY, int modZ) { return new CraftBlock(world, x + modX, y + modY, z + modZ); }

	@Override
	public World getWorld() { return world; }

	@Override
	public Location getLocation() { return new Location(world, x, y, z); }

	@Override
	public int getX() { return x; }

	@Override
	public int getY() { return y; }

	@Override
	public int getZ() { return z; }

	@Override
	public boolean equals(Object o) {
		return o instanceof CraftBlock && ((CraftBlock) o).world == world && ((CraftBlock) o).x == x && ((CraftBlock) o).y == y && ((CraftBlock) o).z == z;
	}

	@Override
	public int hashCode() { return ((y << 24 ^ x) << 24 ^ z) ^ world.hashCode(); }

	@Override
	public String toString() { return "CraftBlock{pos=" + x + "," + y + "," + z + ",type=" + getType() + "}"; }
}
