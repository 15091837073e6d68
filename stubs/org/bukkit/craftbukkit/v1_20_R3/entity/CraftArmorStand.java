// Stand-in for CraftBukkit's CraftArmorStand: an armour stand with equipment; its looks (poses, size, arms)
// are not kept, as nothing here reads them.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
	public CraftArmorStand(Location location) {
		super(location, EntityType.ARMOR_STAND);
	}

	@Override
	public void setItemInHand(ItemStack item) { getEquipment().setItemInMainHand(item); }

	/**
	 * These setters do nothing here; CraftBukkit applies them.
	 */
	@Override
	public void setHeadPose(EulerAngle pose) {}

	@Override
	public void setRightArmPose(EulerAngle pose) {}

	@Override
	public void setVisible(boolean visible) {}

	@Override
	public void setArms(boolean arms) {}

	@Override
	public void setSmall(boolean small) {}
}
