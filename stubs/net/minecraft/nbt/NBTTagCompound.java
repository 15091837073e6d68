// Stand-in for the server's NBT compound (net.minecraft.nbt.NBTTagCompound; no Minecraft server here):
// a snapshot of an item's tags, printed as SNBT the way the server prints it.
package net.minecraft.nbt;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class NBTTagCompound {

	private final Map<String, Object> tags;

	public NBTTagCompound(Map<String, Object> tags) {
		this.tags = tags;
	}

	public Set<String> getKeys() {
		return new LinkedHashSet<>(tags.keySet());
	}

	public boolean getBoolean(String key) {
		Object value = tags.get(key);
		return value instanceof Number && ((Number) value).intValue() != 0;
	}

	/** The tag under the key as SNBT text (what the server's tag prints), or null. */
	public Object get(String key) {
		return tags.containsKey(key) ? snbt(tags.get(key)) : null;
	}

	@Override
	public String toString() {
		return tags.entrySet().stream()
				.map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : quote(e.getKey())) + ":" + snbt(e.getValue()))
				.collect(Collectors.joining(",", "{", "}"));
	}

	private static String snbt(Object value) {
		if (value instanceof String) return quote((String) value);
		if (value instanceof Long) return value + "L";
		if (value instanceof Double) return value + "d";
		return String.valueOf(value);
	}

	public static String quote(String text) {
		// Always uses double quotes, unlike the server, which switches to single quotes for text
		// holding a double quote.
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
