// Stand-in for the Bukkit API's org.bukkit.event.inventory.ClickType (no Minecraft server here).
package org.bukkit.event.inventory;

public enum ClickType {
	/**
	 * Only LEFT is defined; Bukkit also has RIGHT, SHIFT_LEFT and more.
	 */
	LEFT
}
