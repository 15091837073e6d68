package me.PM2.AdvancedCrates.gui;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.inventory.InventoryBuilder;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;

import org.bukkit.entity.Player;

/**
 * Base class for inventory menus. It holds the player, the menu to return to, and the current
 * inventory builder.
 */
public abstract class Menu {
	static int GLOBAL_MIN = 9;
	MonthlyCrate amc;
	Player pl;
	String inventoryName;

	String cVal = "&7Current Value: &f";

	InventoryBuilder ib;
	Menu lastMenu;
	InputMenu inputMenu;

	public Menu(MonthlyCrate amc, Player p, Menu lastMenu, String name) {
		this.amc = amc;
		this.pl = p;
		// Titles are cut to their first 31 characters. For example, a 40-character name keeps only
		// characters 0 to 30.
		this.inventoryName = name.length() >= 32 ? name.substring(0, 31) : name;
		this.lastMenu = lastMenu;
	}

	public abstract void openMenu();

	/**
	 * Handles click of an item in the inventory.
	 * 
	 * @param slot of clicked item.
	 */
	public abstract void handleClick(int slot);

	/**
	 * Handles user input.
	 *
	 * @param input  that the user provided.
	 * @param option what was selected in the input menu.
	 */
	public abstract boolean handleInput(String input, String option);

	/**
	 * Opens the inventory.
	 */
	public void open() {
		openMenu();
	}

	/**
	 * Handles a click of an item in the inventory.
	 * 
	 * @param slot of clicked item.
	 */
	public void manageClick(int slot) {
		handleClick(slot);
	}

	/**
	 * Used to set the current menu of player's PlayerData.
	 */
	public void putInMenu() {
		PlayerData.get(amc, pl.getUniqueId()).setOpenMenu(this);
	}

	/**
	 * Creates a default inventory.
	 * 
	 * @param size of inventory.
	 * @return new InventoryBuilder
	 */
	public InventoryBuilder createDefault(int size) {
		// The size is clamped to the range 9 to 54, so 0 becomes 9 and 72 becomes 54.
		if (size < GLOBAL_MIN)
			size = GLOBAL_MIN;
		ib = new InventoryBuilder(pl, size > 54 ? 54 : size, inventoryName);
		return ib;
	}

	/**
	 * Creates a default inventory.
	 *
	 * @param size      the size of the inventory.
	 * @param itemCount item count passed to the InventoryBuilder.
	 * @return new InventoryBuilder
	 */
	public InventoryBuilder createDefault(int size, int itemCount) {
		if (size < GLOBAL_MIN)
			size = GLOBAL_MIN;
		if (size > 54)
			size = 54;
		ib = new InventoryBuilder(pl, size, inventoryName, itemCount);
		return ib;
	}

	/**
	 * Calculates the size of a dynamic inventory.
	 * 
	 * @param buttonSize number of columns reserved for buttons
	 * @param itemCount  number of items in inventory
	 * @param page       current page, starting at 1
	 * @return inventory size in slots (rows * 9)
	 */
	public static int getRowsFor(int buttonSize, int itemCount, int page) {
		// items per row; earlier pages hold 6 rows each
		int perRow = (9 - buttonSize);
		// Items shown on earlier pages are removed first. With 7 items per row, page 2 starts 42
		// items in.
		itemCount -= (6 * perRow) * (page - 1);
		// Round up to whole rows. With 7 per row, 50 items give 7 full rows plus 1, so 8 rows and
		// 72 slots. That result is not capped; createDefault clamps it to 54.
		int extra = itemCount % perRow == 0 ? 0 : 1;
		int rows = (itemCount / perRow) + extra;
		return rows * 9;
	}

	/**
	 * Used for back button.
	 */
	public void up() {
		lastMenu.open();
	}

	/**
	 * Closes the inventory and reloads the plugin.
	 */
	public void reload() {
		this.getP().closeInventory();
		this.getAMC().reload();
	}

	public void saveAllConfigs() {
		// In-memory message values and message lists are copied into the Messages config before it
		// is saved, so edits reach the file.
		for (String key : this.amc.getMessages().keySet()) {
			MonthlyCrate.Messages.set(key, this.amc.getMessages().get(key));
		}
		for (String key : this.amc.getMessagesList().keySet()) {
			MonthlyCrate.Messages.set(key, this.amc.getMessagesList().get(key));
		}

		MonthlyCrate.Messages.save();

		MonthlyCrate.MysteryItems.save();

		MonthlyCrate.SoundConfig.save();

		MonthlyCrate.getInstance().saveConfig();
		
		// Crates are written last. An exception from any save step is passed on to the caller.
		for(Crate crate : MonthlyCrate.getCratesHandler().getCratesSet()) {
			crate.SaveAllToFile();
		}
		
	}

	public MonthlyCrate getAMC() {
		return amc;
	}

	public void setAMC(MonthlyCrate amc) {
		this.amc = amc;
	}

	public Player getP() {
		return pl;
	}

	public void setP(Player p) {
		this.pl = p;
	}

	public String getInventoryName() {
		return inventoryName;
	}

	public void setInventoryName(String inventoryName) {
		this.inventoryName = inventoryName;
	}

	public InventoryBuilder getIb() {
		return ib;
	}

	public void setIb(InventoryBuilder ib) {
		this.ib = ib;
	}

	public InputMenu getInputMenu() {
		return inputMenu;
	}

	public void setInputMenu(InputMenu inputMenu) {
		this.inputMenu = inputMenu;
	}

	public boolean isInInputMenu() {
		return inputMenu != null;
	}

	public Menu getLastMenu() {
		return lastMenu;
	}

	public void setLastMenu(Menu lastMenu) {
		this.lastMenu = lastMenu;
	}

	public String getcVal() {
		return cVal;
	}

	public void setcVal(String cVal) {
		this.cVal = cVal;
	}

}
