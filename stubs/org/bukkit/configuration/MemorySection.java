// Stand-in for the Bukkit API's org.bukkit.configuration.MemorySection (no Minecraft server here).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section of a configuration held in memory: values by key, dotted paths reach into subsections. */
public class MemorySection implements ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<>();
	private final Configuration root;
	private final ConfigurationSection parent;
	private final String path;
	private final String fullPath;

	protected MemorySection() {
		if (!(this instanceof Configuration)) throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
		this.path = "";
		this.fullPath = "";
		this.parent = null;
		this.root = (Configuration) this;
	}

	protected MemorySection(ConfigurationSection parent, String path) {
		this.path = path;
		this.parent = parent;
		this.root = parent.getRoot();
		this.fullPath = createPath(parent, path);
	}

	@Override
	public Set<String> getKeys(boolean deep) {
		// This stub lists only keys that are set, while Bukkit also adds the default section's
		// keys when the root's copyDefaults option is on; getValues differs the same way.
		Set<String> result = new LinkedHashSet<>();
		mapChildren(result, null, this, deep);
		return result;
	}

	@Override
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> result = new LinkedHashMap<>();
		mapChildren(null, result, this, deep);
		return result;
	}

	private void mapChildren(Set<String> keys, Map<String, Object> values, MemorySection section, boolean deep) {
		for (Map.Entry<String, Object> entry : section.map.entrySet()) {
			String childPath = createPath(section, entry.getKey(), this);
			if (keys != null) keys.add(childPath);
			if (values != null) values.put(childPath, entry.getValue());
			if (deep && entry.getValue() instanceof MemorySection) mapChildren(keys, values, (MemorySection) entry.getValue(), true);
		}
	}

	@Override
	public boolean contains(String path) {
		return get(path) != null;
	}

	@Override
	public boolean isSet(String path) {
		// Defaults never count here, while Bukkit's isSet falls back to contains when the root's
		// copyDefaults option is on.
		return get(path, null) != null;
	}

	@Override
	public String getCurrentPath() {
		return fullPath;
	}

	@Override
	public String getName() {
		return path;
	}

	@Override
	public Configuration getRoot() {
		return root;
	}

	@Override
	public ConfigurationSection getParent() {
		return parent;
	}

	@Override
	public ConfigurationSection getDefaultSection() {
		Configuration defaults = root.getDefaults();
		if (defaults != null && defaults.isConfigurationSection(getCurrentPath())) return defaults.getConfigurationSection(getCurrentPath());
		return null;
	}

	@Override
	public Object get(String path) {
		return get(path, getDefault(path));
	}

	@Override
	public Object get(String path, Object def) {
		if (path.isEmpty()) return this;
		int i1 = -1, i2;
		ConfigurationSection section = this;
		// The path separator is always '.' in this stub, while Bukkit reads it from the root's
		// options, where '.' is only the default; createPath also always uses '.'.
		while ((i1 = path.indexOf('.', i2 = i1 + 1)) != -1) {
			section = section.getConfigurationSection(path.substring(i2, i1));
			if (section == null) return def;
		}
		String key = path.substring(i2);
		if (section == this) {
			Object result = map.get(key);
			return result == null ? def : result;
		}
		return section.get(key, def);
	}

	@Override
	public void set(String path, Object value) {
		// An empty path is stored under the key "" in this stub, while Bukkit rejects it with
		// IllegalArgumentException.
		int i1 = -1, i2;
		ConfigurationSection section = this;
		while ((i1 = path.indexOf('.', i2 = i1 + 1)) != -1) {
			String node = path.substring(i2, i1);
			ConfigurationSection subSection = section.getConfigurationSection(node);
			if (subSection == null) {
				if (value == null) return;
				section = section.createSection(node);
			} else section = subSection;
		}
		String key = path.substring(i2);
		if (section == this) {
			if (value == null) map.remove(key);
			else map.put(key, value);
		} else section.set(key, value);
	}

	@Override
	public ConfigurationSection createSection(String path) {
		// An empty path makes a section named "" in this stub, while Bukkit rejects it with
		// IllegalArgumentException.
		int i1 = -1, i2;
		ConfigurationSection section = this;
		while ((i1 = path.indexOf('.', i2 = i1 + 1)) != -1) {
			String node = path.substring(i2, i1);
			ConfigurationSection subSection = section.getConfigurationSection(node);
			section = subSection == null ? section.createSection(node) : subSection;
		}
		String key = path.substring(i2);
		if (section == this) {
			ConfigurationSection result = new MemorySection(this, key);
			map.put(key, result);
			return result;
		}
		return section.createSection(key);
	}

	@Override
	public String getString(String path) {
		Object def = getDefault(path);
		return getString(path, def != null ? def.toString() : null);
	}

	@Override
	public String getString(String path, String def) {
		Object val = get(path, def);
		return val != null ? val.toString() : def;
	}

	@Override
	public int getInt(String path) {
		Object def = getDefault(path);
		return getInt(path, def instanceof Number ? ((Number) def).intValue() : 0);
	}

	@Override
	public int getInt(String path, int def) {
		Object val = get(path, def);
		return val instanceof Number ? ((Number) val).intValue() : def;
	}

	@Override
	public boolean getBoolean(String path) {
		Object def = getDefault(path);
		return getBoolean(path, def instanceof Boolean ? (Boolean) def : false);
	}

	@Override
	public boolean getBoolean(String path, boolean def) {
		Object val = get(path, def);
		return val instanceof Boolean ? (Boolean) val : def;
	}

	@Override
	public double getDouble(String path) {
		Object def = getDefault(path);
		return getDouble(path, def instanceof Number ? ((Number) def).doubleValue() : 0);
	}

	@Override
	public double getDouble(String path, double def) {
		Object val = get(path, def);
		return val instanceof Number ? ((Number) val).doubleValue() : def;
	}

	@Override
	public long getLong(String path) {
		Object def = getDefault(path);
		Object val = get(path, def);
		return val instanceof Number ? ((Number) val).longValue() : def instanceof Number ? ((Number) def).longValue() : 0;
	}

	@Override
	public List<?> getList(String path) {
		Object def = getDefault(path);
		return getList(path, def instanceof List ? (List<?>) def : null);
	}

	@Override
	public List<?> getList(String path, List<?> def) {
		Object val = get(path, def);
		return val instanceof List ? (List<?>) val : def;
	}

	@Override
	public List<String> getStringList(String path) {
		List<String> result = new ArrayList<>();
		List<?> list = getList(path);
		if (list != null) {
			for (Object o : list) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(String.valueOf(o));
		}
		return result;
	}

	@Override
	public ConfigurationSection getConfigurationSection(String path) {
		Object val = get(path, null);
		if (val != null) return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
		val = get(path, getDefault(path));
		return val instanceof ConfigurationSection ? createSection(path) : null;
	}

	@Override
	public boolean isConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection;
	}

	protected Object getDefault(String path) {
		Configuration defaults = root.getDefaults();
		return defaults == null ? null : defaults.get(createPath(this, path));
	}

	public static String createPath(ConfigurationSection section, String key) {
		return createPath(section, key, section.getRoot());
	}

	/** The path of key in section, relative to relativeTo (the root when relativeTo is the root). */
	public static String createPath(ConfigurationSection section, String key, ConfigurationSection relativeTo) {
		StringBuilder builder = new StringBuilder();
		for (ConfigurationSection parent = section; parent != null && parent != relativeTo; parent = parent.getParent()) {
			if (builder.length() > 0) builder.insert(0, '.');
			builder.insert(0, parent.getName());
		}
		if (key != null && !key.isEmpty()) {
			if (builder.length() > 0) builder.append('.');
			builder.append(key);
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', root='" + root.getClass().getSimpleName() + "']";
	}
}
