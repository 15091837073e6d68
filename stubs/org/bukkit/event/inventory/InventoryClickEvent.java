// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryClickEvent (no Minecraft server here).
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
	private final ClickType click;
	private final InventoryAction action;
	private final int whichSlot, rawSlot;

	public InventoryClickEvent(InventoryView view, int slot, ClickType click, InventoryAction action) {
		super(view);
		this.rawSlot = slot;
		this.whichSlot = view.convertSlot(slot);
		this.click = click;
		this.action = action;
	}

	public Inventory getClickedInventory() { return getView().getInventory(rawSlot); }
	public ItemStack getCursor() { return getView().getCursor(); }

	public ItemStack getCurrentItem() { return getView().getItem(rawSlot); }
	public void setCurrentItem(ItemStack stack) { getView().setItem(rawSlot, stack); }

	public boolean isRightClick() { return click.isRightClick(); }
	public boolean isLeftClick() { return click.isLeftClick(); }
	public boolean isShiftClick() { return click.isShiftClick(); }
	public int getSlot() { return whichSlot; }
	public int getRawSlot() { return rawSlot; }
	public InventoryAction getAction() { return action; }
	public ClickType getClick() { return click; }

	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() { return handlers; }

	public static HandlerList getHandlerList() { return handlers; }
}
