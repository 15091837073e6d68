package me.PM2.AdvancedCrates.gui;

import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.inventory.InventoryBuilder;
import me.PM2.AdvancedCrates.rewards.ItemBuilder;
import me.PM2.AdvancedCrates.utils.Common;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Lists the values of a YAML file, config.yml unless another one is given, eight to a row with
 * the buttons in the last column. Clicking a value asks for the new one in chat, which is set in
 * memory; Save in the home menu writes the file and Reload applies it.
 */
public class ConfigFileMenu extends Menu {
	/**
	 * Six rows of eight values, because the ninth column holds the buttons.
	 */
	static final int PER_PAGE = 48;
	ConfigurationSection config;
	int page = 1;

	public ConfigFileMenu(MonthlyCrate amc, Player p, Menu lastMenu) {
		this(amc, p, lastMenu, "&7Config.YML", amc.getConfig());
	}

	public ConfigFileMenu(MonthlyCrate amc, Player p, Menu lastMenu, String name, ConfigurationSection config) {
		super(amc, p, lastMenu, name);
		this.config = config;
	}

	/**
	 * The listed keys in file order, with those only the defaults hold; a section is listed as the
	 * values inside it.
	 */
	List<String> keys() {
		// A LinkedHashSet drops keys held twice and keeps first-seen order. Keys in the defaults
		// come first in their order, then keys only the file has.
		Set<String> keys = new LinkedHashSet<>();
		if (config.getDefaultSection() != null)
			keys.addAll(config.getDefaultSection().getKeys(true));
		keys.addAll(config.getKeys(true));
		// getKeys(true) lists sections as well as the paths inside them; only the paths inside
		// stay.
		return keys.stream().filter(key -> !config.isConfigurationSection(key)).collect(Collectors.toList());
	}

	Object value(String key) {
		return config.get(key);
	}

	void set(String key, Object value) {
		config.set(key, value);
	}

	ItemStack icon(String key) {
		ItemBuilder item = new ItemBuilder(XMaterial.PAPER).setName("&a" + key);
		if (value(key) instanceof List) {
			item.setLore(cVal);
			for (Object line : (List<?>) value(key))
				item.addLoreLine("&f- " + line);
		} else {
			item.setLore(cVal + value(key));
		}
		return item.toItemStack();
	}

	void select(String key) {
		new InputMenu(this, key).open();
	}

	@Override
	public void openMenu() {
		List<String> keys = keys();
		// Index of the page's first key, e.g. 48 on page 2.
		int from = (page - 1) * PER_PAGE;
		boolean more = keys.size() > from + PER_PAGE;
		// Slot 17 and 26 hold the page buttons, so a page after the first has at least 3 rows.
		InventoryBuilder inv = createDefault(Math.max(getRowsFor(1, keys.size(), page), page > 1 || more ? 27 : 9));
		for (int i = from; i < keys.size() && i < from + PER_PAGE; i++)
			inv.setItem((i - from) / 8 * 9 + (i - from) % 8, icon(keys.get(i)));
		inv.setItem(8, new ItemBuilder(XMaterial.ARROW).setName("&cBack"));
		if (page > 1)
			inv.setItem(17, new ItemBuilder(XMaterial.PAPER).setName("&fPrevious page"));
		if (more)
			inv.setItem(26, new ItemBuilder(XMaterial.PAPER).setName("&fNext page"));
		ib.open();
		putInMenu();
	}

	@Override
	public void handleClick(int slot) {
		List<String> keys = keys();
		// This reverses openMenu's layout: slot 10 gives index 9 of the page. Slots in the button
		// column map to no key, hence the slot % 9 check below.
		int index = (page - 1) * PER_PAGE + slot / 9 * 8 + slot % 9;
		if (slot == 8) {
			up();
		} else if (slot == 17 && page > 1) {
			page--;
			openMenu();
		} else if (slot == 26 && keys.size() > page * PER_PAGE) {
			page++;
			openMenu();
		} else if (slot % 9 != 8 && index < keys.size()) {
			select(keys.get(index));
		}
	}

	@Override
	public boolean handleInput(String input, String option) {
		Object value = parse(value(option), input);
		if (value == null) {
			Common.tell(pl, "&cThat is not a valid value for " + option + ".");
			return false;
		}
		set(option, value);
		return true;
	}

	/**
	 * The typed text in the type of the old value: true or false, a whole number, a number, lines
	 * split at "|", or the text itself. Null when it does not fit.
	 */
	static Object parse(Object old, String input) {
		try {
			// Boolean.valueOf reads any other text as false, so only true or false is accepted.
			if (old instanceof Boolean)
				return input.equalsIgnoreCase("true") || input.equalsIgnoreCase("false") ? Boolean.valueOf(input) : null;
			if (old instanceof Integer)
				return Integer.valueOf(input);
			if (old instanceof Long)
				return Long.valueOf(input);
			// Any other number type, such as Double, takes a decimal.
			if (old instanceof Number)
				return Double.valueOf(input);
		} catch (NumberFormatException e) {
			return null;
		}
		// "a|b|c" gives three lines, and trailing empty parts are dropped. The copy lets the list
		// grow, which the list from Arrays.asList cannot.
		if (old instanceof List)
			return new ArrayList<>(Arrays.asList(input.split("\\|")));
		// Strings, and keys with no value yet, keep the text as typed.
		return input;
	}
}
