// Stand-in for the Bukkit API's org.bukkit.inventory.PlayerInventory (no Minecraft server here).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
	ItemStack getItemInMainHand();
	void setItemInMainHand(ItemStack item);
	ItemStack getItemInOffHand();
	int getHeldItemSlot();
	void setHeldItemSlot(int slot);
	@Override
	HumanEntity getHolder();
}
