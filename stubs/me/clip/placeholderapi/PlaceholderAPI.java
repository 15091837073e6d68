// Stand-in for PlaceholderAPI's PlaceholderAPI (no Minecraft server here): fills %<identifier>_<params>%
// in a text through the registered expansions.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {

	private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
	private static final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

	private PlaceholderAPI() {
	}

	public static boolean registerExpansion(PlaceholderExpansion expansion) {
		// An identifier already taken keeps its first expansion and this returns false, whereas
		// PlaceholderAPI unregisters the old expansion and registers the new one.
		return expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null;
	}

	public static String setPlaceholders(OfflinePlayer player, String text) {
		if (text == null) return null;
		Matcher m = PLACEHOLDER.matcher(text);
		StringBuilder out = new StringBuilder();
		while (m.find()) {
			PlaceholderExpansion expansion = expansions.get(m.group(1).toLowerCase());
			String value = expansion == null ? null : expansion.onRequest(player, m.group(2));
			m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
		}
		return m.appendTail(out).toString();
	}

	public static String setPlaceholders(Player player, String text) {
		return setPlaceholders((OfflinePlayer) player, text);
	}
}
