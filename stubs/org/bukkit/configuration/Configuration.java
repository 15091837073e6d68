// Stand-in for the Bukkit API's org.bukkit.configuration.Configuration (no Minecraft server here).
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
	void setDefaults(Configuration defaults);
	Configuration getDefaults();
}
