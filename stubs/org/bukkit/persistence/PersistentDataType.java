// Stand-in for the Bukkit API's org.bukkit.persistence.PersistentDataType (no Minecraft server here).
package org.bukkit.persistence;

/**
 * Bukkit's types also name their classes and convert values; these constants have no methods and
 * differ only by identity.
 */
public interface PersistentDataType<T, Z> {
	PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>();
	PersistentDataType<Short, Short> SHORT = new PrimitivePersistentDataType<>();
	PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>();
	PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>();
	PersistentDataType<Float, Float> FLOAT = new PrimitivePersistentDataType<>();
	PersistentDataType<Double, Double> DOUBLE = new PrimitivePersistentDataType<>();
	PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>();
	PersistentDataType<byte[], byte[]> BYTE_ARRAY = new PrimitivePersistentDataType<>();
	PersistentDataType<int[], int[]> INTEGER_ARRAY = new PrimitivePersistentDataType<>();
	PersistentDataType<long[], long[]> LONG_ARRAY = new PrimitivePersistentDataType<>();
	PersistentDataType<PersistentDataContainer[], PersistentDataContainer[]> TAG_CONTAINER_ARRAY = new PrimitivePersistentDataType<>();
	PersistentDataType<PersistentDataContainer, PersistentDataContainer> TAG_CONTAINER = new PrimitivePersistentDataType<>();

	/** A type stored as itself. */
	class PrimitivePersistentDataType<T> implements PersistentDataType<T, T> {
		PrimitivePersistentDataType() {}
	}
}
