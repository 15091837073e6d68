// Stand-in for the Bukkit API's org.bukkit.inventory.Inventory (no Minecraft server here).
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;

public interface Inventory extends Iterable<ItemStack> {
	int getSize();
	ItemStack getItem(int index);
	void setItem(int index, ItemStack item);
	HashMap<Integer, ItemStack> addItem(ItemStack... items);
	HashMap<Integer, ItemStack> removeItem(ItemStack... items);
	ItemStack[] getContents();
	ItemStack[] getStorageContents();
	int firstEmpty();
	void clear(int index);
	void clear();
	List<HumanEntity> getViewers();
	InventoryHolder getHolder();
}
