// Stand-in for CraftBukkit's CraftInventoryPlayer: slots 0-8 hotbar, 9-35 storage, 36-39 boots to helmet, 40 off hand.
// Items added to it are shown to the player ("got: ...").
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
	private int heldSlot;

	public CraftInventoryPlayer(CraftPlayer player) {
		super(player, 41, "Inventory");
	}

	@Override
	protected int storageSize() { return 36; }

	@Override
	public CraftPlayer getHolder() { return (CraftPlayer) super.getHolder(); }

	@Override
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> leftover = super.addItem(items);
		for (int i = 0; i < items.length; i++) {
			int added = items[i].getAmount() - (leftover.containsKey(i) ? leftover.get(i).getAmount() : 0);
			if (added > 0) {
				ItemStack shown = items[i].clone();
				shown.setAmount(added);
				getHolder().show("got: " + CraftPlayer.describe(shown));
			}
		}
		return leftover;
	}

	private ItemStack orAir(ItemStack item) {
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	@Override
	public ItemStack getItemInMainHand() { return orAir(getItem(heldSlot)); }

	@Override
	public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }

	@Override
	public ItemStack getItemInOffHand() { return orAir(getItem(40)); }

	@Override
	public int getHeldItemSlot() { return heldSlot; }

	@Override
	public void setHeldItemSlot(int slot) {
		if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
		// Only the field changes here. CraftBukkit also sends the client the new held slot.
		heldSlot = slot;
	}
}
