// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryEvent (no Minecraft server here).
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
	protected InventoryView transaction;

	public InventoryEvent(InventoryView transaction) {
		this.transaction = transaction;
	}

	public InventoryView getView() { return transaction; }
}
