// Stand-in for the Bukkit API's org.bukkit.persistence.PersistentDataContainer (no Minecraft server here).
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
	<T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type);
	<T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type);
}
