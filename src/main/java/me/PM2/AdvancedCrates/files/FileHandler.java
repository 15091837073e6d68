package me.PM2.AdvancedCrates.files;

import java.io.File;
import java.util.List;

import me.PM2.AdvancedCrates.config.SimpleConfig;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One YAML file in the plugin's data folder, with the jar's resource of the same path as its
 * defaults (see saveDefaults()).
 */
public class FileHandler {

	private final JavaPlugin plugin;
	private final String resource;
	private final boolean saveResource;
	private final boolean copyDefaults;
	private final boolean replace;
	private final SimpleConfig config;

	/**
	 * @param saveResource write the jar's resource when the file does not exist yet.
	 * @param copyDefaults add the keys of the jar's resource that the file lacks.
	 */
	public FileHandler(JavaPlugin plugin, String fileName, boolean saveResource, boolean copyDefaults) {
		this(plugin, fileName, "", saveResource, copyDefaults, false);
	}

	/**
	 * @param folder  the folder inside the data folder (and the jar), e.g. "Crates/".
	 * @param replace write the jar's resource even over an existing file.
	 */
	public FileHandler(JavaPlugin plugin, String fileName, String folder, boolean saveResource, boolean copyDefaults, boolean replace) {
		this.plugin = plugin;
		// One path serves both the data folder and the jar, so folder needs its trailing slash:
		// "Crates/" and "a.yml" give "Crates/a.yml".
		this.resource = folder + fileName;
		this.saveResource = saveResource;
		this.copyDefaults = copyDefaults;
		this.replace = replace;
		this.config = new SimpleConfig(new File(plugin.getDataFolder(), resource));
	}

	/**
	 * A file anywhere, such as the older plugin's files the converters read; the jar's resource of
	 * the same name serves as its defaults.
	 */
	public FileHandler(JavaPlugin plugin, File file, boolean saveResource, boolean copyDefaults) {
		this.plugin = plugin;
		// Only the name is kept, so the defaults come from the jar's root, whatever folder the
		// file is in.
		this.resource = file.getName();
		this.saveResource = saveResource;
		this.copyDefaults = copyDefaults;
		// A file given this way is never overwritten by the jar's resource.
		this.replace = false;
		this.config = new SimpleConfig(file);
	}

	public void saveDefaults() {
		// Whether anything is written depends on the three flags set at construction.
		config.saveDefaults(plugin, resource, saveResource, copyDefaults, replace);
	}

	public SimpleConfig get() {
		return config;
	}

	public void save() {
		config.saveConfig();
	}

	public void loadFile() {
		config.reload();
	}

	public boolean contains(String path) {
		return config.contains(path);
	}

	public boolean isSet(String path) {
		return config.isSet(path);
	}

	public void set(String path, Object value) {
		// This changes only the values in memory. The file changes only when save() runs.
		config.set(path, value);
	}

	public String getString(String path) {
		return config.getString(path);
	}

	public List<String> getStringList(String path) {
		return config.getStringList(path);
	}

	public int getInt(String path) {
		return config.getInt(path);
	}

	public double getDouble(String path) {
		return config.getDouble(path);
	}

	public boolean getBoolean(String path) {
		return config.getBoolean(path);
	}

	public ConfigurationSection getConfigurationSection(String path) {
		return config.getConfigurationSection(path);
	}
}
