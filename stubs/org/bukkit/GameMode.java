// Stand-in for the Bukkit API's org.bukkit.GameMode (no Minecraft server here).
package org.bukkit;

public enum GameMode {
	/**
	 * Lacks Bukkit's SPECTATOR.
	 */
	CREATIVE, SURVIVAL, ADVENTURE
}
