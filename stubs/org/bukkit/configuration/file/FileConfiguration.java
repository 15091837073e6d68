// Stand-in for the Bukkit API's org.bukkit.configuration.file.FileConfiguration (no Minecraft server here).
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

public abstract class FileConfiguration extends MemoryConfiguration {
	public void save(File file) throws IOException {
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}

	public abstract String saveToString();

	public void load(File file) throws IOException, InvalidConfigurationException {
		load(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
	}

	public void load(Reader reader) throws IOException, InvalidConfigurationException {
		try (BufferedReader input = new BufferedReader(reader)) {
			// Lines are joined without a newline after the last one, unlike Bukkit, which ends
			// every line read with one.
			loadFromString(input.lines().collect(Collectors.joining("\n")));
		}
	}

	public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
