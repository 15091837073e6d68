// Stand-in for CraftBukkit's CraftPersistentDataContainer: values kept under namespaced keys.
package org.bukkit.craftbukkit.v1_20_R3.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class CraftPersistentDataContainer implements PersistentDataContainer {
	private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

	public CraftPersistentDataContainer copy() {
		CraftPersistentDataContainer copy = new CraftPersistentDataContainer();
		copy.values.putAll(values);
		return copy;
	}

	@Override
	public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) { values.put(key, value); }

	@Override
	public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) { return type.getComplexType().isInstance(values.get(key)); }

	@Override
	public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
		return has(key, type) ? type.getComplexType().cast(values.get(key)) : null;
	}

	@Override
	public void remove(NamespacedKey key) { values.remove(key); }

	@Override
	public Set<NamespacedKey> getKeys() { return Set.copyOf(values.keySet()); }

	@Override
	public boolean isEmpty() { return values.isEmpty(); }

	@Override
	public boolean equals(Object o) { return o instanceof CraftPersistentDataContainer && ((CraftPersistentDataContainer) o).values.equals(values); }

	@Override
	public int hashCode() { return values.hashCode(); }
}
