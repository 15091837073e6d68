// Stand-in for the Bukkit API's org.bukkit.persistence.PersistentDataType (no Minecraft server here).
package org.bukkit.persistence;

public interface PersistentDataType<T, Z> {
	PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
	PersistentDataType<Short, Short> SHORT = new PrimitivePersistentDataType<>(Short.class);
	PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
	PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);
	PersistentDataType<Float, Float> FLOAT = new PrimitivePersistentDataType<>(Float.class);
	PersistentDataType<Double, Double> DOUBLE = new PrimitivePersistentDataType<>(Double.class);
	PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
	PersistentDataType<byte[], byte[]> BYTE_ARRAY = new PrimitivePersistentDataType<>(byte[].class);
	PersistentDataType<int[], int[]> INTEGER_ARRAY = new PrimitivePersistentDataType<>(int[].class);
	PersistentDataType<long[], long[]> LONG_ARRAY = new PrimitivePersistentDataType<>(long[].class);
	PersistentDataType<PersistentDataContainer[], PersistentDataContainer[]> TAG_CONTAINER_ARRAY = new PrimitivePersistentDataType<>(PersistentDataContainer[].class);
	PersistentDataType<PersistentDataContainer, PersistentDataContainer> TAG_CONTAINER = new PrimitivePersistentDataType<>(PersistentDataContainer.class);

	/** A type stored as itself. */
	class PrimitivePersistentDataType<T> implements PersistentDataType<T, T> {
		PrimitivePersistentDataType(Class<T> type) {}
	}
}
