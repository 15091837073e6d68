// Stand-in for the Bukkit API's org.bukkit.event.EventPriority (no Minecraft server here).
package org.bukkit.event;

public enum EventPriority {
	/**
	 * There is no LOW here; Bukkit has LOW between LOWEST and NORMAL.
	 */
	LOWEST, NORMAL, HIGH, HIGHEST, MONITOR
}
