// Stand-in for CraftBukkit's CraftInventoryView: an open inventory on top of the player's own.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class CraftInventoryView extends InventoryView {
	private final HumanEntity player;
	private final Inventory top;

	public CraftInventoryView(HumanEntity player, Inventory top) {
		this.player = player;
		this.top = top;
	}

	@Override
	public Inventory getTopInventory() { return top; }

	@Override
	public Inventory getBottomInventory() { return player.getInventory(); }

	@Override
	public HumanEntity getPlayer() { return player; }
}
