// Stand-in for the Bukkit API's org.bukkit.configuration.Configuration (no Minecraft server here).
package org.bukkit.configuration;

import java.util.Map;

public interface Configuration extends ConfigurationSection {
	void addDefaults(Map<String, Object> defaults);
	void setDefaults(Configuration defaults);
	Configuration getDefaults();
	ConfigurationOptions options();
}
