// Stand-in for the Bukkit API's org.bukkit.persistence.PersistentDataHolder (no Minecraft server here).
package org.bukkit.persistence;

public interface PersistentDataHolder {
	PersistentDataContainer getPersistentDataContainer();
}
