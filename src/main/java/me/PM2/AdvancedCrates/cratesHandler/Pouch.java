/*
 * Loads one pouch from its file, stores the pouch item and an optional armor-stand head item, and
 * reads every other setting from the file each time a getter is called. Some getters fall back to
 * config.yml values held in MonthlyCrate.defaultConfig, under keys that differ from the pouch's
 * own keys. The place methods turn configured lines into console commands and chat messages for
 * the opener. Two maps are handed out by reference for other code to fill and drain: packet lists
 * per player, and queued reward handouts keyed by string id.
 */
package me.PM2.AdvancedCrates.cratesHandler;

import com.cryptomorin.xseries.SkullUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.nbt.NBTapi;
import me.PM2.AdvancedCrates.rewards.GiveOutRewards;
import me.PM2.AdvancedCrates.rewards.SaveableItemBuilder;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.AdvancedCrates.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * One pouch, loaded from its file Pouches/<name>.yml. Its rewards are console commands; plain
 * settings are read from the file when asked, with the matching config.yml value as the fallback
 * where one exists.
 */
public class Pouch {

	private final String name;
	private final SimpleConfig config;
	private final SaveableItemBuilder pouch;
	private ItemStack armorStandHeadItem;

	// Filled and drained by async tasks, so these are concurrent.
	private final Map<Player, List<Object>> deletePacketForPlayer = new ConcurrentHashMap<>();
	private final Map<String, GiveOutRewards> rewardsGiveQueue = new ConcurrentHashMap<>();

	public Pouch(String name, SimpleConfig config, MonthlyCrate plugin) {
		this.name = name;
		this.config = config;
		// Error count before loading: any error that loadItem or the PouchStand check adds below
		// raises the size past this snapshot.
		int errors = MonthlyCrate.Errors.size();

		// The pouch item carries its name, which isApouch and whatPouch look for.
		pouch = Crate.loadItem(name, config, "");
		// The builder keeps the item returned by addNBTTag, so saveNBTTags writes the tagged item.
		pouch.setItem(NBTapi.addNBTTag("AMC.Pouch", name, pouch.getItem()));

		if (config.isSet("PouchStand")) {
			ItemStack stand = Utils.getItem(config.getString("PouchStand"));
			if (stand == null) {
				MonthlyCrate.Errors.add("The PouchStand is not a valid material. Path: " + name + ".PouchStand");
			} else {
				SaveableItemBuilder builder = new SaveableItemBuilder(stand);
				builder.setGlow(config.getBoolean("PouchStandEnchanted"));
				// A damage of 0 counts as unset, so setDamage is skipped and the item keeps its
				// default damage.
				if (config.getInt("PouchStandDamage") != 0) builder.setDamage(config.getInt("PouchStandDamage"));
				// A texture on an item that is not a skull is ignored, and no error is added for
				// it.
				if (config.isSet("PouchBase64Texture") && builder.getItemMeta() instanceof SkullMeta) {
					builder.getItem().setItemMeta(SkullUtils.applySkin(builder.getItemMeta(), config.getString("PouchBase64Texture")));
				}
				// The field stays null when PouchStand is unset or not a valid material, so
				// getArmorStandHeadItem can return null.
				armorStandHeadItem = builder.getItem();
			}
		}
		// give refuses a pouch whose file has a load error.
		if (MonthlyCrate.Errors.size() > errors) MonthlyCrate.ErrorsOnCrates.add("Pouches." + name);
	}

	/**
	 * Writes the pouch item back to the file.
	 */
	public void saveNBTTags() {
		pouch.saveItem(config, "", false);
		config.saveConfig();
	}

	private String withPlayer(String text, Player player) {
		// All three placeholder spellings become the same name, so "give %player% 5" and "give
		// {player_name} 5" give the same result.
		return text.replace("%player%", player.getName()).replace("%player_name%", player.getName()).replace("{player_name}", player.getName());
	}

	public void sendCommandsOnCratePlace(Player opener) {
		config.getStringList("CommandOnCratePlace").forEach(command -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), withPlayer(command, opener)));
	}

	public void broadcastMessagesOnCratePlace(Player opener) {
		// One pass for each online player: with 3 players online and 2 lines, 6 messages are sent,
		// and each one names the opener, not the player who receives it.
		for (Player online : Bukkit.getOnlinePlayers()) {
			config.getStringList("BroadcastMessagesToAll").forEach(message -> Common.tell(online, withPlayer(message, opener)));
		}
	}

	public void sendMessagesToOpener(Player opener) {
		config.getStringList("MessagesToOpener").forEach(message -> Common.tell(opener, withPlayer(message, opener)));
	}

	public String getName() { return name; }

	public SaveableItemBuilder getPouch() { return pouch; }

	public ItemStack getArmorStandHeadItem() { return armorStandHeadItem; }

	public List<String> getRewards() { return config.getStringList("Rewards"); }

	public List<String> getEndHologram() { return config.getStringList("EndHologram"); }

	public String getTitleMessage() { return config.getString("TitleMessage"); }

	public double getRandomNumberMin() { return config.getDouble("RandomNumberMin"); }

	public double getRandomNumberMax() { return config.getDouble("RandomNumberMax"); }

	public boolean isRandomNumberDoubleValue() { return config.getBoolean("RandomNumberDecimals"); }

	public boolean isConvertBigNumbers() { return config.getBoolean("ConvertBigNumbers"); }

	public String getVisibilityOption() { return config.getString("VisibilityOption", ""); }

	public boolean getOnlyVisibleByOpener() { return config.getBoolean("OnlyVisibleByOpener"); }

	public String getPouchEnding() { return config.getString("PouchEnding", (String) MonthlyCrate.defaultConfig.get("PouchEnding")); }

	public boolean isDisableLightning() { return config.getBoolean("DisableLightning"); }

	public int getPouchLimit() { return config.getInt("PouchLimit", (Integer) MonthlyCrate.defaultConfig.get("MonthlyCrates_Global_Pouch_Limit")); }

	public boolean isPouchSpiralEffect() { return config.getBoolean("PouchSpiralEffect", (Boolean) MonthlyCrate.defaultConfig.get("Pouch_Spiral_Effect")); }

	public boolean isPouchMultiplier() { return config.getBoolean("PouchMultiplier"); }

	public String getPouchMultiplierPlaceholder() { return config.getString("PouchMultiplierPlaceholder", ""); }

	public String getOnlyPlaceableAt() { return config.getString("OnlyPlaceableAt"); }

	public List<String> getOnlyPlaceableAtLocations() { return config.getStringList("OnlyPlaceableAtLocations"); }

	public boolean containsOnlyPlaceableAtLocation(Location location) {
		// True if the single OnlyPlaceableAt path matches or any path in the list matches;
		// anyMatch stops at the first match, and an empty list leaves only the single path to
		// check.
		return Crate.isAt(getOnlyPlaceableAt(), location) || getOnlyPlaceableAtLocations().stream().anyMatch(path -> Crate.isAt(path, location));
	}

	public Map<Player, List<Object>> getDeletePacketForPlayer() { return deletePacketForPlayer; }

	public Map<String, GiveOutRewards> getRewardsGiveQueue() { return rewardsGiveQueue; }
}
