// Stand-in for the Bukkit API's org.bukkit.inventory.meta.SkullMeta (no Minecraft server here).
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
	boolean setOwningPlayer(OfflinePlayer owner);
}
