// Stand-in for PlaceholderAPI's PlaceholderExpansion (no Minecraft server here): once registered, it
// answers %<identifier>_<params>% through onRequest.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

	public abstract String getIdentifier();

	public abstract String getAuthor();

	public abstract String getVersion();

	public boolean persist() {
		return false;
	}

	public boolean canRegister() {
		return true;
	}

	public boolean register() {
		return canRegister() && PlaceholderAPI.registerExpansion(this);
	}

	public String onRequest(OfflinePlayer player, String params) {
		return onPlaceholderRequest(player != null && player.isOnline() ? player.getPlayer() : null, params);
	}

	public String onPlaceholderRequest(Player player, String params) {
		return null;
	}
}
