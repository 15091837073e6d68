// Stand-in for CraftBukkit's CraftInventory: a row of slots with a holder, a title and its viewers.
// As on a server, getItem hands out the stack in the slot itself (changing it changes the slot) and
// setItem keeps a copy.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
	private final InventoryHolder holder;
	private final String title;
	private final ItemStack[] items;
	private final List<HumanEntity> viewers = new ArrayList<>();

	public CraftInventory(InventoryHolder holder, int size, String title) {
		this.holder = holder;
		this.title = title;
		this.items = new ItemStack[size];
	}

	public String getTitle() { return title; }

	/** The slots addItem and firstEmpty use. */
	protected int storageSize() { return items.length; }

	@Override
	public int getSize() { return items.length; }

	@Override
	public ItemStack getItem(int index) {
		ItemStack item = items[index];
		if (item != null && (item.getAmount() <= 0 || item.getType().isAir())) items[index] = item = null;
		return item;
	}

	@Override
	public void setItem(int index, ItemStack item) {
		items[index] = item == null || item.getType().isAir() ? null : item.clone();
	}

	@Override
	public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
		HashMap<Integer, ItemStack> leftover = new HashMap<>();
		for (int i = 0; i < stacks.length; i++) {
			ItemStack item = stacks[i];
			// The stacks passed in keep their amounts here, while CraftBukkit lowers each one as
			// it places it. A null stack fails here with a NullPointerException, where CraftBukkit
			// throws IllegalArgumentException.
			int left = item.getAmount(), max = item.getMaxStackSize();
			for (int slot = 0; slot < storageSize() && left > 0; slot++) {
				ItemStack in = getItem(slot);
				if (in != null && in.isSimilar(item) && in.getAmount() < max) {
					int moved = Math.min(left, max - in.getAmount());
					in.setAmount(in.getAmount() + moved);
					left -= moved;
				}
			}
			for (int slot = 0; slot < storageSize() && left > 0; slot++) {
				if (getItem(slot) != null) continue;
				ItemStack put = item.clone();
				put.setAmount(Math.min(left, max));
				items[slot] = put;
				left -= put.getAmount();
			}
			if (left > 0) {
				ItemStack rest = item.clone();
				rest.setAmount(left);
				leftover.put(i, rest);
			}
		}
		return leftover;
	}

	@Override
	public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
		HashMap<Integer, ItemStack> leftover = new HashMap<>();
		for (int i = 0; i < stacks.length; i++) {
			ItemStack item = stacks[i];
			int left = item.getAmount();
			for (int slot = 0; slot < items.length && left > 0; slot++) {
				ItemStack in = getItem(slot);
				if (in == null || !in.isSimilar(item)) continue;
				int taken = Math.min(left, in.getAmount());
				in.setAmount(in.getAmount() - taken);
				if (in.getAmount() <= 0) items[slot] = null;
				left -= taken;
			}
			if (left > 0) {
				ItemStack rest = item.clone();
				rest.setAmount(left);
				leftover.put(i, rest);
			}
		}
		return leftover;
	}

	@Override
	public ItemStack[] getContents() {
		for (int i = 0; i < items.length; i++) getItem(i);
		return Arrays.copyOf(items, items.length);
	}

	@Override
	public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), storageSize()); }

	@Override
	public int firstEmpty() {
		for (int i = 0; i < storageSize(); i++) if (getItem(i) == null) return i;
		return -1;
	}

	@Override
	public void clear(int index) { items[index] = null; }

	@Override
	public void clear() { Arrays.fill(items, null); }

	@Override
	public List<HumanEntity> getViewers() { return viewers; }

	@Override
	public InventoryHolder getHolder() { return holder; }

	@Override
	public Iterator<ItemStack> iterator() { return Arrays.asList(getContents()).iterator(); }
}
