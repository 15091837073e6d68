package me.PM2.AdvancedCrates;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import me.PM2.AdvancedCrates.config.SimpleConfig;
import org.bukkit.plugin.java.JavaPlugin;

public class MonthlyCrate extends JavaPlugin {
	
	private HashMap<String, String> messages = new HashMap<String, String>();
	private HashMap<String, List<String>> messagesList = new HashMap<String, List<String>>();
	
	
	
	/**
	 * Copies each crate from the AdvancedMonthlyCrates config.yml into its own file at
	 * Crates/<name>.yml. The old file is only read, never changed or removed. Each crate produces
	 * one saveConfig call, so crates written before a failure stay on disk.
	 */
	public void convertConfigToUpdatedFile() {
		
		File configFile = null;
		// The old plugin's folder is looked up by a case-insensitive name next to this plugin's
		// data folder. If the folder or its config.yml is absent, the method returns without doing
		// anything.
		for (File folder : MonthlyCrate.getInstance().getDataFolder().getParentFile().listFiles()) {
			if (folder.getName().equalsIgnoreCase("AdvancedMonthlyCrates")) {
				for (File file : folder.listFiles()) {
					if (file.getName().equalsIgnoreCase("config.yml")) {
						configFile = file;
						break;
					}
				}
				// Only the first folder matching the name is searched. The outer loop stops
				// whether or not config.yml was found inside it.
				break;
			}
		}
		if (configFile == null)
			return;
		
		
		SimpleConfig config = new SimpleConfig(configFile); //old config file
		
		
		List<String> crates = new ArrayList<String>();
		
		
		
		// Each part of this condition is checked so that a missing or empty Crates section leaves
		// the crate list empty instead of failing.
		if (config.contains("Crates") && config.getConfigurationSection("Crates") != null && config.getConfigurationSection("Crates").getKeys(false) != null) {
			Set<String> set = config.getConfigurationSection("Crates").getKeys(false);
			// Only top-level keys are read because getKeys(false) is used. Each key is one crate
			// name.
			for (String s : set) {
				if (s.contains("."))
					break;
				crates.add(s);
			}
		}
		
		for (String cn : crates) {
			// These names belong to the crate files of the new layout. An old crate with one of
			// these names would map to the same Crates/<name>.yml path.
			List<String> crateNames = new LinkedList<String>(Arrays.asList("ContrabandCrate", "CosmicCrate", "DisplayCrate", "InstantCrate", "PyramidCrate", "Round2Crate", "RoundCrate", "AirStrike", "Breakout", "Knight", "MeteorShower", "Minion", "Quick", "Reveal", "Split", "YinYang"));
			
			System.out.println("Converting crate " + cn + " from AdvancedMonthlyCrates folder to AdvancedCrates/Crates folder");
			
			if (crateNames.contains(cn)) {
				System.out.println("Conversion of crate " + cn + " cancelled as a crate with that name already exists.");
			}
			
			List<String> prizes = new ArrayList<String>();
			{
				// Prizes is read without an isSet check, unlike BestPrizes and GuaranteedPrizes
				// below, so every old crate is expected to have a Prizes section.
				Set<String> set = config.getConfigurationSection("Crates." + cn + ".Prizes").getKeys(false);
				for (String s : set) {
					if (s.contains("."))
						break;
					prizes.add(s);
				}
			}
			
			List<String> bprizes = new ArrayList<String>();
			if (config.isSet("Crates." + cn + ".BestPrizes")) {
				Set<String> set = config.getConfigurationSection("Crates." + cn + ".BestPrizes").getKeys(false);
				for (String s : set) {
					if (s.contains("."))
						break;
					bprizes.add(s);
				}
			}
			List<String> gprizes = new ArrayList<String>();
			if (config.isSet("Crates." + cn + ".GuaranteedPrizes")) {
				Set<String> set = config.getConfigurationSection("Crates." + cn + ".GuaranteedPrizes").getKeys(false);
				for (String s : set) {
					if (s.contains("."))
						break;
					gprizes.add(s);
				}
			}
			
			
			// The new crate file is named after the old crate key. Every value below is copied
			// only when it is set in the old file, so missing keys stay missing instead of
			// receiving defaults.
			SimpleConfig newConfig = new SimpleConfig("Crates/" + cn + ".yml", false, false);
			
			if (config.isSet("Crates." + cn + ".Animation"))
				newConfig.set("Animation", config.getString("Crates." + cn + ".Animation"));
			if (config.isSet("Crates." + cn + ".Item"))
				newConfig.set("Material", config.getString("Crates." + cn + ".Item"));
			if (config.isSet("Crates." + cn + ".DisplayStand"))
				newConfig.set("DisplayStand", config.getString("Crates." + cn + ".DisplayStand"));
			if (config.isSet("Crates." + cn + ".OnlyPlacable")) {
				// The old file spelled this key "OnlyPlacable". The misspelled key is cleared, and
				// its value is written under "OnlyPlaceable". The misspelling takes priority when
				// both keys are present.
				newConfig.set("OnlyPlacable", null); //remove old typo
				newConfig.set("OnlyPlaceable", config.getBoolean("Crates." + cn + ".OnlyPlacable"));
			} else if (config.isSet("Crates." + cn + ".OnlyPlaceable"))
				newConfig.set("OnlyPlaceable", config.getBoolean("Crates." + cn + ".OnlyPlaceable"));
			if (config.isSet("Crates." + cn + ".RewardsDontRepeat"))
				newConfig.set("RewardsDontRepeat", config.getBoolean("Crates." + cn + ".RewardsDontRepeat"));
			if (config.isSet("Crates." + cn + ".Enchanted"))
				newConfig.set("Enchanted", config.getBoolean("Crates." + cn + ".Enchanted"));
			if (config.isSet("Crates." + cn + ".MysteryItems"))
				newConfig.set("MysteryItems", config.getBoolean("Crates." + cn + ".MysteryItems"));
			
			
			if (config.isSet("Crates." + cn + ".Name"))
				newConfig.set("Name", config.getString("Crates." + cn + ".Name"));
			if (config.isSet("Crates." + cn + ".CommandOnCratePlace"))
				newConfig.set("CommandOnCratePlace", config.getStringList("Crates." + cn + ".CommandOnCratePlace"));
			if (config.isSet("Crates." + cn + ".MessagesToPlayer"))
				newConfig.set("MessagesToPlayer", config.getStringList("Crates." + cn + ".MessagesToPlayer"));
			if (config.isSet("Crates." + cn + ".RewardHologram"))
				newConfig.set("RewardHologram", config.getStringList("Crates." + cn + ".RewardHologram"));
			if (config.isSet("Crates." + cn + ".Final_Message"))
				newConfig.set("Final_Message", config.getStringList("Crates." + cn + ".Final_Message"));
			if (config.isSet("Crates." + cn + ".Size"))
				newConfig.set("Size", config.getInt("Crates." + cn + ".Size"));
			if (config.isSet("Crates." + cn + ".Radius"))
				newConfig.set("Radius", config.getInt("Crates." + cn + ".Radius"));
			if (config.isSet("Crates." + cn + ".PrizeSize"))
				newConfig.set("PrizeSize", config.getInt("Crates." + cn + ".PrizeSize"));
			if (config.isSet("Crates." + cn + ".Lores"))
				newConfig.set("Lores", config.getStringList("Crates." + cn + ".Lores"));
			
			
			for (String n : prizes) {
				// The old key "Item" is renamed to "Material" in the new layout. The same renaming
				// is used for the crate item and for every prize section.
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".Item"))
					newConfig.set("Prizes." + n + ".Material", config.getString("Crates." + cn + ".Prizes." + n + ".Item"));
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".Base64Texture"))
					newConfig.set("Prizes." + n + ".Base64Texture", config.getString("Crates." + cn + ".Prizes." + n + ".Base64Texture"));
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".CustomModelData"))
					newConfig.set("Prizes." + n + ".CustomModelData", config.getInt("Crates." + cn + ".Prizes." + n + ".CustomModelData"));
				// The old key "Enchanted" becomes "Glow" in the new prize layout. Only the key
				// name changes; the boolean is copied as is.
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".Enchanted"))
					newConfig.set("Prizes." + n + ".Glow", config.getBoolean("Crates." + cn + ".Prizes." + n + ".Enchanted"));
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".Name"))
					newConfig.set("Prizes." + n + ".Name", config.getString("Crates." + cn + ".Prizes." + n + ".Name"));
				// These fields have no counterpart in the old format. They are always written as
				// empty lists or false, so each converted prize has the full set of keys the new
				// format uses.
				newConfig.set("Prizes." + n + ".Enchantments", new ArrayList<String>());
				newConfig.set("Prizes." + n + ".Lores", new ArrayList<String>());
				newConfig.set("Prizes." + n + ".NBTtags", new ArrayList<String>());
				newConfig.set("Prizes." + n + ".GiveConfiguratedItem", false);
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".Permission"))
					newConfig.set("Prizes." + n + ".Permission", config.getString("Crates." + cn + ".Prizes." + n + ".Permission"));
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".Damage"))
					newConfig.set("Prizes." + n + ".Damage", config.getInt("Crates." + cn + ".Prizes." + n + ".Damage"));
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".Amount"))
					newConfig.set("Prizes." + n + ".Amount", config.getInt("Crates." + cn + ".Prizes." + n + ".Amount"));
				// The random number bounds are read as long, so values beyond int range are copied
				// without being cut down.
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".RandomNumberMin"))
					newConfig.set("Prizes." + n + ".RandomNumberMin", config.getLong("Crates." + cn + ".Prizes." + n + ".RandomNumberMin"));
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".RandomNumberMax"))
					newConfig.set("Prizes." + n + ".RandomNumberMax", config.getLong("Crates." + cn + ".Prizes." + n + ".RandomNumberMax"));
				
				// Commands is always present in the output. A prize with no commands gets an empty
				// list rather than a missing key.
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".Commands"))
						newConfig.set("Prizes." + n + ".Commands", config.getStringList("Crates." + cn + ".Prizes." + n + ".Commands"));
				else
					newConfig.set("Prizes." + n + ".Commands", new ArrayList<String>());
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".BlacklistedPerms"))
					newConfig.set("Prizes." + n + ".BlacklistedPerms", config.getStringList("Crates." + cn + ".Prizes." + n + ".BlacklistedPerms"));
				
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".MessagesToPlayer"))
					newConfig.set("Prizes." + n + ".MessagesToPlayer", config.getStringList("Crates." + cn + ".Prizes." + n + ".MessagesToPlayer"));
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".BroadcastMessagesToPlayers"))
					newConfig.set("Prizes." + n + ".BroadcastMessagesToPlayers", config.getStringList("Crates." + cn + ".Prizes." + n + ".BroadcastMessagesToPlayers"));
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".Chance"))
					newConfig.set("Prizes." + n + ".Chance", config.getInt("Crates." + cn + ".Prizes." + n + ".Chance"));
			}
			
			// Best prizes keep a separate BestPrizes section and their own Chance value, with the
			// same field renaming as regular prizes.
			for (String n : bprizes) {
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".Item"))
					newConfig.set("BestPrizes." + n + ".Material", config.getString("Crates." + cn + ".BestPrizes." + n + ".Item"));
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".Base64Texture"))
					newConfig.set("BestPrizes." + n + ".Base64Texture", config.getString("Crates." + cn + ".BestPrizes." + n + ".Base64Texture"));
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".CustomModelData"))
					newConfig.set("BestPrizes." + n + ".CustomModelData", config.getInt("Crates." + cn + ".BestPrizes." + n + ".CustomModelData"));
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".Enchanted"))
					newConfig.set("BestPrizes." + n + ".Glow", config.getBoolean("Crates." + cn + ".BestPrizes." + n + ".Enchanted"));
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".Name"))
					newConfig.set("BestPrizes." + n + ".Name", config.getString("Crates." + cn + ".BestPrizes." + n + ".Name"));
				newConfig.set("BestPrizes." + n + ".Enchantments", new ArrayList<String>());
				newConfig.set("BestPrizes." + n + ".Lores", new ArrayList<String>());
				newConfig.set("BestPrizes." + n + ".NBTtags", new ArrayList<String>());
				newConfig.set("BestPrizes." + n + ".GiveConfiguratedItem", false);
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".Permission"))
					newConfig.set("BestPrizes." + n + ".Permission", config.getString("Crates." + cn + ".BestPrizes." + n + ".Permission"));
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".Damage"))
					newConfig.set("BestPrizes." + n + ".Damage", config.getInt("Crates." + cn + ".BestPrizes." + n + ".Damage"));
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".Amount"))
					newConfig.set("BestPrizes." + n + ".Amount", config.getInt("Crates." + cn + ".BestPrizes." + n + ".Amount"));
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".RandomNumberMin"))
					newConfig.set("BestPrizes." + n + ".RandomNumberMin", config.getLong("Crates." + cn + ".BestPrizes." + n + ".RandomNumberMin"));
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".RandomNumberMax"))
					newConfig.set("BestPrizes." + n + ".RandomNumberMax", config.getLong("Crates." + cn + ".BestPrizes." + n + ".RandomNumberMax"));
				
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".Commands"))
						newConfig.set("BestPrizes." + n + ".Commands", config.getStringList("Crates." + cn + ".BestPrizes." + n + ".Commands"));
				else
					newConfig.set("BestPrizes." + n + ".Commands", new ArrayList<String>());
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".BlacklistedPerms"))
					newConfig.set("BestPrizes." + n + ".BlacklistedPerms", config.getStringList("Crates." + cn + ".BestPrizes." + n + ".BlacklistedPerms"));
				
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".MessagesToPlayer"))
					newConfig.set("BestPrizes." + n + ".MessagesToPlayer", config.getStringList("Crates." + cn + ".BestPrizes." + n + ".MessagesToPlayer"));
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".BroadcastMessagesToPlayers"))
					newConfig.set("BestPrizes." + n + ".BroadcastMessagesToPlayers", config.getStringList("Crates." + cn + ".BestPrizes." + n + ".BroadcastMessagesToPlayers"));
				if (config.isSet("Crates." + cn + ".BestPrizes." + n + ".Chance"))
					newConfig.set("BestPrizes." + n + ".Chance", config.getInt("Crates." + cn + ".BestPrizes." + n + ".Chance"));
			}
			
			// Guaranteed prizes are not kept in a section of their own. They are merged into the
			// new "Prizes" section and marked by GuaranteedReward. A guaranteed prize whose key
			// matches a regular prize writes over that prize's fields, because both loops use
			// "Prizes." + n.
			for (String n : gprizes) {
				// Unlike regular and best prizes, a guaranteed prize always gets a Material. It
				// falls back to "Stone" when the old entry has no Item.
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".Item"))
					newConfig.set("Prizes." + n + ".Material", config.getString("Crates." + cn + ".GuaranteedPrizes." + n + ".Item"));
				else
					newConfig.set("Prizes." + n + ".Material", "Stone");
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".Base64Texture"))
					newConfig.set("Prizes." + n + ".Base64Texture", config.getString("Crates." + cn + ".GuaranteedPrizes." + n + ".Base64Texture"));
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".CustomModelData"))
					newConfig.set("Prizes." + n + ".CustomModelData", config.getInt("Crates." + cn + ".GuaranteedPrizes." + n + ".CustomModelData"));
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".Enchanted"))
					newConfig.set("Prizes." + n + ".Glow", config.getBoolean("Crates." + cn + ".GuaranteedPrizes." + n + ".Enchanted"));
				// The fallback name uses '&' colour codes, the same form the old config values are
				// copied in.
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".Name"))
					newConfig.set("Prizes." + n + ".Name", config.getString("Crates." + cn + ".GuaranteedPrizes." + n + ".Name"));
				else
					newConfig.set("Prizes." + n + ".Name", "&b&lGuaranteed Reward");
				newConfig.set("Prizes." + n + ".Enchantments", new ArrayList<String>());
				newConfig.set("Prizes." + n + ".Lores", new ArrayList<String>());
				newConfig.set("Prizes." + n + ".NBTtags", new ArrayList<String>());
				newConfig.set("Prizes." + n + ".GiveConfiguratedItem", false);
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".Permission"))
					newConfig.set("Prizes." + n + ".Permission", config.getString("Crates." + cn + ".GuaranteedPrizes." + n + ".Permission"));
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".Damage"))
					newConfig.set("Prizes." + n + ".Damage", config.getInt("Crates." + cn + ".GuaranteedPrizes." + n + ".Damage"));
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".Amount"))
					newConfig.set("Prizes." + n + ".Amount", config.getInt("Crates." + cn + ".GuaranteedPrizes." + n + ".Amount"));
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".RandomNumberMin"))
					newConfig.set("Prizes." + n + ".RandomNumberMin", config.getLong("Crates." + cn + ".GuaranteedPrizes." + n + ".RandomNumberMin"));
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".RandomNumberMax"))
					newConfig.set("Prizes." + n + ".RandomNumberMax", config.getLong("Crates." + cn + ".GuaranteedPrizes." + n + ".RandomNumberMax"));
				
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".Commands"))
						newConfig.set("Prizes." + n + ".Commands", config.getStringList("Crates." + cn + ".GuaranteedPrizes." + n + ".Commands"));
				else
					newConfig.set("Prizes." + n + ".Commands", new ArrayList<String>());
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".BlacklistedPerms"))
					newConfig.set("Prizes." + n + ".BlacklistedPerms", config.getStringList("Crates." + cn + ".GuaranteedPrizes." + n + ".BlacklistedPerms"));
				
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".MessagesToPlayer"))
					newConfig.set("Prizes." + n + ".MessagesToPlayer", config.getStringList("Crates." + cn + ".GuaranteedPrizes." + n + ".MessagesToPlayer"));
				if (config.isSet("Crates." + cn + ".GuaranteedPrizes." + n + ".BroadcastMessagesToPlayers"))
					newConfig.set("Prizes." + n + ".BroadcastMessagesToPlayers", config.getStringList("Crates." + cn + ".GuaranteedPrizes." + n + ".BroadcastMessagesToPlayers"));
				// A guaranteed prize is always given, so its chance is set to 0 rather than
				// copied. Any Chance value in the old entry is ignored.
				newConfig.set("Prizes." + n + ".Chance", 0);
				
				// This flag is what sets a converted guaranteed prize apart from a regular prize
				// in the shared Prizes section.
				newConfig.set("Prizes." + n + ".GuaranteedReward", true);
			}
			
			
			// Each crate is saved as soon as it is built, before the next crate is read.
			newConfig.saveConfig();
			
		}
		
	}
	

	/**
	 * The map is filled lazily. A null or empty map triggers setMessages, which fills both message
	 * maps. An empty result causes another refill on the next call.
	 */
	public HashMap<String, String> getMessages() {
		if (messages == null || messages.isEmpty()) {
			messages = new HashMap<String, String>();
			setMessages();
		}
		return messages;
	}
	
	/**
	 * This shares the lazy refill with getMessages. Either getter can repopulate both maps through
	 * setMessages.
	 */
	public HashMap<String, List<String>> getMessagesList() {
		if (messagesList == null || messagesList.isEmpty()) {
			messagesList = new HashMap<String, List<String>>();
			setMessages();
		}
		return messagesList;
	}

}
