// Stand-in for the Bukkit API's org.bukkit.entity.ArmorStand (no Minecraft server here).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public interface ArmorStand extends LivingEntity {
	@Deprecated
	ItemStack getItemInHand();
	@Deprecated
	void setItemInHand(ItemStack item);
	@Deprecated
	ItemStack getHelmet();
	@Deprecated
	void setHelmet(ItemStack item);
	EulerAngle getHeadPose();
	void setHeadPose(EulerAngle pose);
	EulerAngle getRightArmPose();
	void setRightArmPose(EulerAngle pose);
	void setBasePlate(boolean basePlate);
	boolean isVisible();
	void setVisible(boolean visible);
	void setArms(boolean arms);
	boolean isSmall();
	void setSmall(boolean small);
	void setMarker(boolean marker);
}
