// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryDragEvent (no Minecraft server here).
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
	private final Map<Integer, ItemStack> addedItems;
	private final ItemStack oldCursor;
	private ItemStack newCursor;

	public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, Map<Integer, ItemStack> slots) {
		super(what);
		this.newCursor = newCursor;
		this.oldCursor = oldCursor;
		this.addedItems = slots;
	}

	public Map<Integer, ItemStack> getNewItems() { return addedItems; }
	public Set<Integer> getRawSlots() { return addedItems.keySet(); }
	public ItemStack getCursor() { return newCursor; }
	public void setCursor(ItemStack newCursor) { this.newCursor = newCursor; }
	public ItemStack getOldCursor() { return oldCursor.clone(); }

	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() { return handlers; }

	public static HandlerList getHandlerList() { return handlers; }
}
