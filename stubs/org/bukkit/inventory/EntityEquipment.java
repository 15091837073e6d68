// Stand-in for the Bukkit API's org.bukkit.inventory.EntityEquipment (no Minecraft server here).
package org.bukkit.inventory;

public interface EntityEquipment {
	void setItemInMainHand(ItemStack item);
	ItemStack getHelmet();
	void setHelmet(ItemStack helmet);
}
