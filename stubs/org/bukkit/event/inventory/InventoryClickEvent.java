// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryClickEvent (no Minecraft server here).
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
	private final int rawSlot;
	private final ClickType click;

	public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
		super(view);
		this.rawSlot = rawSlot;
		this.click = click;
	}

	public ClickType getClick() { return click; }
	public ItemStack getCursor() { return getView().getCursor(); }
	public ItemStack getCurrentItem() { return getView().getItem(rawSlot); }
	public int getRawSlot() { return rawSlot; }
}
