// Stand-in for CraftBukkit's CraftLivingEntity: an entity with eyes and equipment.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftEntityEquipment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.util.Vector;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
	private final CraftEntityEquipment equipment = new CraftEntityEquipment();

	public CraftLivingEntity(Location location, EntityType type) {
		super(location, type);
	}

	/**
	 * Fixed at player height here; CraftBukkit gives each entity type its own.
	 */
	@Override
	public double getEyeHeight() { return 1.62; }

	@Override
	public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }

	/** The first block along the line of sight that is not transparent (only air when the set is null), else the last one in reach. */
	@Override
	public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
		Block last = null;
		for (Block b : lineOfSight(maxDistance)) {
			last = b;
			if (transparent == null ? !b.getType().isAir() : !transparent.contains(b.getType())) break;
		}
		return last;
	}

	@Override
	public Block getTargetBlockExact(int maxDistance) {
		for (Block b : lineOfSight(maxDistance)) if (!b.getType().isAir()) return b;
		return null;
	}

	/** The blocks the line of sight passes through, from the eyes out to the given distance. */
	private List<Block> lineOfSight(int maxDistance) {
		List<Block> blocks = new ArrayList<>();
		Location eye = getEyeLocation();
		Vector step = eye.getDirection().multiply(0.05);
		for (double d = 0; d <= maxDistance; d += 0.05, eye.add(step)) {
			Block b = eye.getBlock();
			if (blocks.isEmpty() || !blocks.get(blocks.size() - 1).equals(b)) blocks.add(b);
		}
		return blocks;
	}

	@Override
	public EntityEquipment getEquipment() { return equipment; }

	/**
	 * Ignored here, unlike CraftBukkit.
	 */
	@Override
	public void setAI(boolean ai) {}
}
