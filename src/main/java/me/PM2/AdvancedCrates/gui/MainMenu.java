/*
 * Builds the 36-slot home inventory with Save, Reload and Exit heads in the left column and links
 * to the config, messages and crates submenus. openMenu stores the builder in ib, opens it and
 * registers this menu in the player's PlayerData via putInMenu, so that later clicks reach
 * handleClick. handleClick acts only on the slot numbers filled in openMenu.
 */
package me.PM2.AdvancedCrates.gui;

import com.cryptomorin.xseries.SkullUtils;
import com.cryptomorin.xseries.XMaterial;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.inventory.InventoryBuilder;
import me.PM2.AdvancedCrates.rewards.ItemBuilder;
import me.PM2.AdvancedCrates.utils.Common;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MainMenu extends Menu {
	public MainMenu(MonthlyCrate amc, Player p, Menu lastMenu, String inventoryName) {
		// The title is always "&7Home", whatever name the caller passes.
		super(amc, p, lastMenu, "&7Home");
	}

	@Override
	public void openMenu() {
		InventoryBuilder inv = new InventoryBuilder(pl, 36, "&7Home");

		ItemStack save = new ItemBuilder(XMaterial.PLAYER_HEAD).setLore("&7Note: click reload to").addLoreLine("&7see the changes.")
				.setName("&fSave all settings").toItemStack();
		save.setItemMeta(SkullUtils.applySkin(save.getItemMeta(),
				"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZWUyOGJlYTlkMzkzNzNkMzZlZThmYTQwZWM4M2Y5YzNmY2RkOTMxNzUyMjc3NDNmOWRkMWY3ZTc4ODZiN2VlNSJ9fX0="));

		ItemStack reload = new ItemBuilder(XMaterial.PLAYER_HEAD).setName("&fReload")
				.setLore("&7This reloads the plugin").addLoreLine("&4&lMAKE SURE YOU SAVE FIRST!").toItemStack();
		reload.setItemMeta(SkullUtils.applySkin(reload.getItemMeta(),
				"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDI5NWE5MjkyMzZjMTc3OWVhYjhmNTcyNTdhODYwNzE0OThhNDg3MDE5Njk0MWY0YmZlMTk1MWU4YzZlZTIxYSJ9fX0="));
		
		ItemStack exit = new ItemBuilder(XMaterial.PLAYER_HEAD).setName("&cExit").setLore("&4&oNOTE: THIS DOES NOT SAVE CHANGES").addLoreLine("")
				.addLoreLine("&7Exit or return to the previous menu.").toItemStack();
		exit.setItemMeta(SkullUtils.applySkin(exit.getItemMeta(),
				"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMWQxYTNjOTY1NjIzNDg1MjdkNTc5OGYyOTE2MDkyODFmNzJlMTZkNjExZjFhNzZjMGZhN2FiZTA0MzY2NSJ9fX0="));

		inv.setItem(0, save);
		inv.setItem(9, reload);
		inv.setItem(27, exit);

		ItemBuilder configYml = new ItemBuilder(XMaterial.PAPER);
		configYml.setName("&aConfig.YML");
		configYml.setLore("").addLoreLine("&6&lEdit various plugin features");
		inv.setItem(11, configYml);
		
		ItemBuilder messagesYml = configYml;
		messagesYml.setName("&aMessages.YML");
		messagesYml.setLore("").addLoreLine("&6&lChange chat messages");
		
		inv.setItem(12, messagesYml);
		
		ItemBuilder cratesItem = new ItemBuilder(XMaterial.CHEST).setName("&aCrates").setLore("").addLoreLine("&6&lCreate / edit crates");
		inv.setItem(16, cratesItem);

		// ib must be set before putInMenu, because Menu keeps this builder as the inventory that
		// belongs to this menu.
		ib = inv;
		ib.open();
		putInMenu();
	}

	@Override
	public void handleClick(int slot) {
		// These slot numbers must match the setItem positions in openMenu; moving an item means
		// changing both places.
		if (slot == 0) {
			try {
				// Writes the in-memory message maps into the messages file, then saves the mystery
				// items, sounds, main config and every crate; any exception is printed and
				// reported to the player as a failure.
				saveAllConfigs();
				Common.tell(getP(), "Saved the file!");
			} catch (Exception e) {
				e.printStackTrace();
				Common.tell(getP(), "Failed to save the file!");
			}
		}
		if (slot == 9) {
			amc.reload();
			if (pl instanceof Player) {
				// The reload message is only sent when it exists and is not empty.
				if (getAMC().getMessages().get("Reload_Message") != null
						&& !getAMC().getMessages().get("Reload_Message").equals("")) {
					Common.tell(pl, getAMC().getMessages().get("Reload_Message"));
				}
			}
			pl.closeInventory();
		}
		if (slot == 11) {
			// Each submenu gets this menu as lastMenu, so its back button returns here through
			// up().
			new ConfigFileMenu(getAMC(), pl, this).openMenu();
		}
		if (slot == 12) {
			new MessagesFileMenu(getAMC(), pl, this).openMenu();
		}
		if(slot == 16) {
			new CratesMenu(getAMC(), pl, this).openMenu();
		}
		if (slot == 27) {
			// Exit only closes the inventory and saves nothing, as its lore warns.
			this.getP().closeInventory();
			return;
		}
	}

	@Override
	public boolean handleInput(String input, String id) {
		// Returning false means this menu takes no typed input.
		return false;
	}

}
