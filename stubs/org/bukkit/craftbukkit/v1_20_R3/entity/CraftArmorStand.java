// Stand-in for CraftBukkit's CraftArmorStand: an armour stand with poses and equipment.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
	private EulerAngle headPose = EulerAngle.ZERO, rightArmPose = new EulerAngle(Math.toRadians(-15), 0, Math.toRadians(10));
	private boolean visible = true, small, arms;

	public CraftArmorStand(Location location) {
		super(location, EntityType.ARMOR_STAND);
	}

	@Override
	public ItemStack getItemInHand() { return getEquipment().getItemInMainHand(); }

	@Override
	public void setItemInHand(ItemStack item) { getEquipment().setItemInMainHand(item); }

	@Override
	public ItemStack getHelmet() { return getEquipment().getHelmet(); }

	@Override
	public void setHelmet(ItemStack item) { getEquipment().setHelmet(item); }

	@Override
	public void setHeadPose(EulerAngle pose) { headPose = pose; }

	@Override
	public void setRightArmPose(EulerAngle pose) { rightArmPose = pose; }

	@Override
	public void setVisible(boolean visible) { this.visible = visible; }

	@Override
	public void setArms(boolean arms) { this.arms = arms; }

	@Override
	public void setSmall(boolean small) { this.small = small; }
}
