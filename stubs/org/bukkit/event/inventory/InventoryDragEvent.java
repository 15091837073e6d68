// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryDragEvent (no Minecraft server here).
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
	public InventoryDragEvent(InventoryView what) {
		super(what);
	}

	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() { return handlers; }

	public static HandlerList getHandlerList() { return handlers; }
}
