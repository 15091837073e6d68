// Stand-in for the Bukkit API's org.bukkit.entity.ArmorStand (no Minecraft server here).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public interface ArmorStand extends LivingEntity {
	@Deprecated
	void setItemInHand(ItemStack item);
	void setHeadPose(EulerAngle pose);
	void setRightArmPose(EulerAngle pose);
	void setVisible(boolean visible);
	void setArms(boolean arms);
	void setSmall(boolean small);
}
