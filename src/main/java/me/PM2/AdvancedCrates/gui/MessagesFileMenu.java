package me.PM2.AdvancedCrates.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.PM2.AdvancedCrates.MonthlyCrate;

import org.bukkit.entity.Player;

/**
 * Lists the chat messages of messages.yml, as the plugin holds them in memory; Save writes those
 * back to the file.
 */
public class MessagesFileMenu extends ConfigFileMenu {

	public MessagesFileMenu(MonthlyCrate amc, Player p, Menu lastMenu) {
		super(amc, p, lastMenu, "&7Messages.YML", null);
	}

	@Override
	List<String> keys() {
		// Single-line and list messages are listed together, sorted by name. A key in both maps is
		// listed twice.
		List<String> keys = new ArrayList<>(amc.getMessages().keySet());
		keys.addAll(amc.getMessagesList().keySet());
		Collections.sort(keys);
		return keys;
	}

	@Override
	Object value(String key) {
		// When a key is in both maps, the single-line message wins.
		return amc.getMessages().containsKey(key) ? amc.getMessages().get(key) : amc.getMessagesList().get(key);
	}

	@SuppressWarnings("unchecked")
	@Override
	void set(String key, Object value) {
		// parse gives a list only when the old value was one, so a message stays in its own map.
		if (value instanceof List)
			amc.getMessagesList().put(key, (List<String>) value);
		else
			amc.getMessages().put(key, (String) value);
	}
}
