// Stand-in for the Bukkit API's org.bukkit.persistence.PersistentDataContainer (no Minecraft server here).
package org.bukkit.persistence;

import java.util.Set;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
	<T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value);
	<T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type);
	<T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type);
	void remove(NamespacedKey key);
	Set<NamespacedKey> getKeys();
	boolean isEmpty();
}
