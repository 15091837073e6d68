// Stand-in for CraftBukkit's CraftEntityEquipment: what a mob or armour stand wears on its head
// (what it holds is not kept, as nothing here reads it).
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class CraftEntityEquipment implements EntityEquipment {
	private ItemStack helmet;

	private static ItemStack copy(ItemStack item) {
		return item == null ? new ItemStack(Material.AIR) : item.clone();
	}

	/**
	 * The held item is dropped; CraftBukkit keeps it.
	 */
	@Override
	public void setItemInMainHand(ItemStack item) {}

	@Override
	public ItemStack getHelmet() { return copy(helmet); }

	@Override
	public void setHelmet(ItemStack helmet) { this.helmet = copy(helmet); }
}
