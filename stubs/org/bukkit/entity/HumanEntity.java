// Stand-in for the Bukkit API's org.bukkit.entity.HumanEntity (no Minecraft server here).
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
	String getName();
	PlayerInventory getInventory();
	InventoryView getOpenInventory();
	InventoryView openInventory(Inventory inventory);
	void closeInventory();
	@Deprecated
	ItemStack getItemInHand();
	ItemStack getItemOnCursor();
	void setItemOnCursor(ItemStack item);
	GameMode getGameMode();
}
