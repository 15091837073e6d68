// Stand-in for the Bukkit API's org.bukkit.OfflinePlayer (no Minecraft server here).
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
	String getName();
	UUID getUniqueId();
	boolean isOnline();
	Player getPlayer();
}
