// Stand-in for the Bukkit API's org.bukkit.NamespacedKey (no Minecraft server here).
package org.bukkit;

public final class NamespacedKey {
	public static final String MINECRAFT = "minecraft";
	private final String namespace, key;

	/**
	 * Nothing is checked here, while Bukkit rejects a null or invalid namespace or key with
	 * IllegalArgumentException.
	 */
	public NamespacedKey(String namespace, String key) {
		this.namespace = namespace;
		this.key = key;
	}

	public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }

	@Override
	public boolean equals(Object o) {
		return o instanceof NamespacedKey && ((NamespacedKey) o).namespace.equals(namespace) && ((NamespacedKey) o).key.equals(key);
	}

	@Override
	public int hashCode() { return namespace.hashCode() * 47 + key.hashCode(); }

	@Override
	public String toString() { return namespace + ":" + key; }
}
