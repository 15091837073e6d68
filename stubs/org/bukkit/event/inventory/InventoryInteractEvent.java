// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryInteractEvent (no Minecraft server here).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
	public InventoryInteractEvent(InventoryView transaction) {
		super(transaction);
	}

	public HumanEntity getWhoClicked() { return getView().getPlayer(); }

	private boolean cancel;

	@Override
	public boolean isCancelled() { return cancel; }

	/**
	 * A plain flag here; Bukkit maps cancelling to the event's Result DENY.
	 */
	@Override
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
