package me.PM2.AdvancedCrates.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import me.PM2.AdvancedCrates.MonthlyCrate;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A YAML configuration that remembers its file. Also the file code behind FileHandler.
 */
public class SimpleConfig extends YamlConfiguration {

	private final File file;

	/**
	 * @param path           the file's path inside the plugin's data folder, e.g. "Crates/RoundCrate.yml".
	 * @param saveResource   write the jar's resource of the same path when the file does not exist yet.
	 * @param copyDefaults   add the keys of the jar's resource that the file lacks.
	 */
	public SimpleConfig(String path, boolean saveResource, boolean copyDefaults) {
		this(new File(MonthlyCrate.getInstance().getDataFolder(), path));
		// Runs after the file is read, so a written resource or copied keys are loaded on top of
		// it.
		saveDefaults(MonthlyCrate.getInstance(), path, saveResource, copyDefaults, false);
	}

	/**
	 * Reads the given file; a file that does not exist yet starts empty and saveConfig() creates it.
	 */
	public SimpleConfig(File file) {
		this.file = file;
		reload();
	}

	public void reload() {
		if (!file.exists()) return;
		try {
			load(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveConfig() {
		try {
			// Creates missing folders, for example "Crates/", before saving a new file.
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the jar's resource to this file if asked and the file is missing (or replace is set);
	 * otherwise, if asked, copies the resource's keys the file lacks and saves. Without such a
	 * resource nothing happens.
	 */
	public void saveDefaults(JavaPlugin plugin, String resource, boolean saveResource, boolean copyDefaults, boolean replace) {
		if (!saveResource && !copyDefaults) return;
		// try-with-resources closes the resource stream on every path.
		try (InputStream in = plugin.getResource(resource)) {
			if (in == null) return;
			if (saveResource && (replace || !file.exists())) {
				if (file.getParentFile() != null) file.getParentFile().mkdirs();
				// REPLACE_EXISTING is needed when replace overwrites a file that exists.
				// Files.copy fails on an existing target without it.
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				reload();
			} else if (copyDefaults) {
				YamlConfiguration defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
				boolean changed = false;
				for (String key : defaults.getKeys(true)) {
					// Sections are skipped because getKeys(true) also lists their leaf keys.
					// Values already in the file are never overwritten.
					if (defaults.isConfigurationSection(key) || isSet(key)) continue;
					set(key, defaults.get(key));
					changed = true;
				}
				// Saves only when a key was added.
				if (changed) saveConfig();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
