package me.PM2.AdvancedCrates.inventory;

import me.PM2.AdvancedCrates.rewards.ItemBuilder;
import me.PM2.AdvancedCrates.utils.Common;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A titled chest inventory for one player.
 */
public class InventoryBuilder {
	private final Player player;
	private final Inventory inventory;

	/**
	 * @param size  a multiple of 9, from 9 to 54.
	 * @param title with & colour codes.
	 */
	public InventoryBuilder(Player player, int size, String title) {
		this.player = player;
		this.inventory = Bukkit.createInventory(null, size, Common.colorize(title));
	}

	/**
	 * @param itemCount how many items the menu holds; the size already allows for them.
	 */
	public InventoryBuilder(Player player, int size, String title, int itemCount) {
		this(player, size, title);
	}

	public InventoryBuilder setItem(int slot, ItemStack item) {
		inventory.setItem(slot, item);
		return this;
	}

	public InventoryBuilder setItem(int slot, ItemBuilder item) {
		return setItem(slot, item.toItemStack());
	}

	public void open() {
		player.openInventory(inventory);
	}

	public Inventory getInventory() { return inventory; }
}
