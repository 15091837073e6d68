// Stand-in for CraftBukkit's CraftItem: a dropped item stack lying in a world.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
	private ItemStack stack;

	public CraftItem(Location location, ItemStack stack) {
		super(location, EntityType.DROPPED_ITEM);
		this.stack = stack;
	}

	@Override
	public ItemStack getItemStack() { return stack.clone(); }
}
