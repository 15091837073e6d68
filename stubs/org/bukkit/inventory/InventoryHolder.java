// Stand-in for the Bukkit API's org.bukkit.inventory.InventoryHolder (no Minecraft server here).
package org.bukkit.inventory;

public interface InventoryHolder {
}
