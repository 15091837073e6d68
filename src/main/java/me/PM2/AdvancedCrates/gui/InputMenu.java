package me.PM2.AdvancedCrates.gui;

import me.PM2.AdvancedCrates.utils.Common;

/**
 * A value a menu waits for: the menu's inventory is closed, and the next chat line of its player
 * goes to menu.handleInput(line, option).
 */
public class InputMenu {
	Menu menu;
	String option;

	public InputMenu(Menu menu, String option) {
		this.menu = menu;
		// The key the typed line is for; it reaches handleInput as option.
		this.option = option;
	}

	/**
	 * Puts the menu in input mode before closing its inventory, so the close keeps it as the open
	 * menu, then asks for the value.
	 */
	public void open() {
		menu.setInputMenu(this);
		menu.getP().closeInventory();
		ask();
	}

	public void ask() {
		Common.tell(menu.getP(), "&eType the new value of &f" + option + "&e in chat.");
	}

	public String getOption() {
		return option;
	}
}
