// Stand-in for CraftBukkit's CraftInventoryView: an open inventory on top of the player's own.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class CraftInventoryView extends InventoryView {
	private final HumanEntity player;
	private final Inventory top;
	private final String title;

	public CraftInventoryView(HumanEntity player, Inventory top, String title) {
		this.player = player;
		this.top = top;
		this.title = title;
	}

	@Override
	public Inventory getTopInventory() { return top; }

	@Override
	public Inventory getBottomInventory() { return player.getInventory(); }

	@Override
	public HumanEntity getPlayer() { return player; }

	@Override
	public String getTitle() { return title; }
}
