// Stand-in for the Bukkit API's org.bukkit.configuration.ConfigurationOptions (no Minecraft server here).
package org.bukkit.configuration;

public class ConfigurationOptions {
	private final Configuration configuration;
	private boolean copyDefaults = false;

	protected ConfigurationOptions(Configuration configuration) {
		this.configuration = configuration;
	}

	public Configuration configuration() {
		return configuration;
	}

	public char pathSeparator() {
		return '.';
	}

	public boolean copyDefaults() {
		return copyDefaults;
	}

	public ConfigurationOptions copyDefaults(boolean value) {
		this.copyDefaults = value;
		return this;
	}
}
