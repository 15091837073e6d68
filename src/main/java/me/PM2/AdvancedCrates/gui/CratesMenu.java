package me.PM2.AdvancedCrates.gui;

import java.util.ArrayList;
import java.util.List;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Lists the crates by their crate item; clicking one lists the settings of its file, which are
 * changed like the config.yml values and written by Save.
 */
public class CratesMenu extends ConfigFileMenu {

	public CratesMenu(MonthlyCrate amc, Player p, Menu lastMenu) {
		// No config here: keys, icon and select are overridden. Values are edited in the child
		// menu that select opens on the crate's own file.
		super(amc, p, lastMenu, "&7Crates", null);
	}

	@Override
	List<String> keys() {
		return new ArrayList<>(MonthlyCrate.CrateNames);
	}

	@Override
	ItemStack icon(String key) {
		// A copy, so the menu never holds the crate's own item.
		return MonthlyCrate.getCratesHandler().getCrate(key).getCrate().getItem().clone();
	}

	@Override
	void select(String key) {
		Crate crate = MonthlyCrate.getCratesHandler().getCrate(key);
		new ConfigFileMenu(amc, pl, this, "&7" + crate.getName(), crate.getConfig()).openMenu();
	}
}
