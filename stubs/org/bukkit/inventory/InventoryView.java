// Stand-in for the Bukkit API's org.bukkit.inventory.InventoryView (no Minecraft server here).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {

	public abstract Inventory getTopInventory();
	public abstract Inventory getBottomInventory();
	public abstract HumanEntity getPlayer();

	public int countSlots() {
		return getTopInventory().getSize() + 36;
	}

	/** The inventory a raw slot of this view belongs to, or null outside. */
	public Inventory getInventory(int rawSlot) {
		if (rawSlot < 0 || rawSlot >= countSlots()) return null;
		return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
	}

	/** Turns a raw slot into the slot of its own inventory: the bottom rows are the player's 9..35, then the hotbar 0..8. */
	public int convertSlot(int rawSlot) {
		// The view's type is ignored, unlike Bukkit, which renumbers armor and crafting slots.
		int top = getTopInventory().getSize();
		if (rawSlot < top) return rawSlot;
		int slot = rawSlot - top;
		return slot >= 27 ? slot - 27 : slot + 9;
	}

	public ItemStack getItem(int slot) {
		Inventory inventory = getInventory(slot);
		return inventory == null ? null : inventory.getItem(convertSlot(slot));
	}

	public void setItem(int slot, ItemStack item) {
		Inventory inventory = getInventory(slot);
		if (inventory != null) inventory.setItem(convertSlot(slot), item);
	}

	public ItemStack getCursor() { return getPlayer().getItemOnCursor(); }
}
