// Stand-in for the Bukkit API's org.bukkit.entity.LivingEntity (no Minecraft server here).
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.EntityEquipment;

public interface LivingEntity extends Entity {
	double getEyeHeight();
	Location getEyeLocation();
	Block getTargetBlock(Set<Material> transparent, int maxDistance);
	Block getTargetBlockExact(int maxDistance);
	EntityEquipment getEquipment();
	void setAI(boolean ai);
}
