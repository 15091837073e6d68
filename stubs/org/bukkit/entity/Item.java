// Stand-in for the Bukkit API's org.bukkit.entity.Item (no Minecraft server here).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
	ItemStack getItemStack();
}
