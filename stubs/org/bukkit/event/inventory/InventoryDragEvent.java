// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryDragEvent (no Minecraft server here).
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
	public InventoryDragEvent(InventoryView what) {
		super(what);
	}
}
