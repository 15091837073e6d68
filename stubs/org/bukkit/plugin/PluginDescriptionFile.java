// Stand-in for the Bukkit API's org.bukkit.plugin.PluginDescriptionFile (no Minecraft server here).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** What a plug-in's plugin.yml says about it. */
public final class PluginDescriptionFile {
	private final String name;
	private final String version;
	private final String main;
	private final List<String> authors = new ArrayList<>();

	public PluginDescriptionFile(InputStream stream) {
		Map<?, ?> map = new Yaml().load(stream);
		// A missing key gives the text "null" here; Bukkit throws InvalidDescriptionException,
		// rejects bad names and turns spaces into underscores.
		name = String.valueOf(map.get("name"));
		version = String.valueOf(map.get("version"));
		main = String.valueOf(map.get("main"));
		if (map.get("author") != null) authors.add(map.get("author").toString());
		if (map.get("authors") instanceof List) for (Object o : (List<?>) map.get("authors")) authors.add(o.toString());
	}

	public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
		name = pluginName;
		version = pluginVersion;
		main = mainClass;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	public List<String> getAuthors() {
		return authors;
	}

	public String getFullName() {
		return name + " v" + version;
	}
}
