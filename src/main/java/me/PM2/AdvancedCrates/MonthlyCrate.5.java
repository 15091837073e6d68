package me.PM2.AdvancedCrates;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.cratesHandler.Pouch;
import me.PM2.AdvancedCrates.files.FileHandler;
import me.PM2.AdvancedCrates.locationHandler.LocationConfigInfo;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's main class. Among other things it loads crates, pouches, placed
 * crate locations and virtual keys, and sets up the pouch configuration file.
 */
public class MonthlyCrate extends JavaPlugin {
	
	
    private static MonthlyCrate instance;
    
    public static List<String> CrateNames = new ArrayList<String>();
    
    public static List<String> PoucheNames = new ArrayList<String>();
    
    public static HashMap<String, ItemStack> Pouches = new HashMap<String, ItemStack>();
    public static HashMap<String, ItemStack> Crates = new HashMap<String, ItemStack>();
    
    public static List<String> Errors = new ArrayList<String>();

    public static FileHandler LocationConfig, VirtualKeysConfig, PouchConfig;
    	
    
    
	public void firstLoadPouches() {
		boolean found = false;
		// Pouch example files are written only when no "Pouches" entry exists in the data folder,
		// which keeps edited files from being overwritten.
		for(File file : this.getDataFolder().listFiles()) {
			if(file.getName().equalsIgnoreCase("Pouches")) {
				found = true;			
				break;
			}
		}
		
		
		
		if(!found) {
			saveResource("Pouches/MoneyPouch.yml", false);
			saveResource("Pouches/DiamondPouch.yml", false);
			saveResource("Pouches/ExpPouch.yml", false);
			convertPouchesToUpdatedFile();
		}
		
	}
	
	public static void registerCrateInfo() {
		// Every file in Crates is read; one without an Animation value is recorded in Errors and
		// not loaded.
		for (File crateFile : (new File(MonthlyCrate.getInstance().getDataFolder() + "/Crates")).listFiles()) {
			SimpleConfig config = new SimpleConfig("Crates/" + crateFile.getName(), false, false);
			if(!config.contains("Animation")) {
				MonthlyCrate.Errors.add("The file'" + crateFile.getName() + "' in the Crates folder doesn't contain the Animation value and thus has been ");
			} else {
				MonthlyCrate.CrateNames.add(crateFile.getName().replace(".yml", ""));
				Crate loadedCrate = new Crate(crateFile.getName().replace(".yml", ""), config, instance);
				getCratesHandler().addCrate(loadedCrate);
				MonthlyCrate.Crates.put(crateFile.getName().replace(".yml", ""), loadedCrate.getCrateItem().getItem());
			}
		}		
		for(File crateFile : (new File(MonthlyCrate.getInstance().getDataFolder() + "/Pouches").listFiles())) {
			MonthlyCrate.PoucheNames.add(crateFile.getName().replace(".yml", ""));
			
			
			Pouch pouch = new Pouch(crateFile.getName().replace(".yml", ""), new SimpleConfig("Pouches/" + crateFile.getName(), false, false), instance);
			getPouchHandler().addPouch(pouch);
			MonthlyCrate.Pouches.put(crateFile.getName().replace(".yml", ""), pouch.getPouch().getItem());
		}

		// Works on a copy so the entries of removeLocation can be dropped after the loop without
		// changing the list being iterated.
		List<String> locations = new ArrayList<String>(LocationConfig.getStringList("locations"));
		List<String> removeLocation = new ArrayList<String>();
		for(String s : locations) {
	
			double x = 0;
			double y = 0;
			double z = 0;
			String worldN = null;
			String crateName = null;
			
			// Each entry is a comma separated list of key=value pairs
			for(String part : s.split(",")) {
				// A part without "=" would make update[1] throw; unknown keys are ignored and
				// missing coordinates stay 0.
				String[] update = part.split("=");
				switch (update[0]) {
				case "x":
					x = Double.parseDouble(update[1]);
					break;
				case "y":
					y = Double.parseDouble(update[1]);
					break;
				case "z":
					z = Double.parseDouble(update[1]);
					break;
				case "world":
					worldN = update[1];
					break;
				case "crate":
					crateName = update[1];
					break;
				}
				
			}
			
		
			// An entry with no "crate" part leaves crateName null; an entry naming an unloaded
			// crate also gets no crate, and both are deleted from the file.
			Crate crate = getCratesHandler().getCrate(crateName);
			if(crate == null) {
				removeLocation.add(s);
				continue;
			}
			
			boolean worldExists = false;
			for(World w : Bukkit.getWorlds()) {
				if(w.getName().equals(worldN)) {
					worldExists = true;
				}
			}
			// Tries to load or create the world by name before giving up on the location.
			if(worldExists == false) {
				try { 
					MonthlyCrate.getInstance().getServer().createWorld(new WorldCreator(worldN)); 
					for(World w : Bukkit.getWorlds()) {
						if(w.getName().equals(worldN)) {
							worldExists = true;
						}
					}
				} catch (Exception e) {
					
				}
				// Unlike a missing crate, a world that cannot be loaded or created keeps its
				// entry, so it is tried again on the next load.
				if(worldExists == false) {
					getInstance().getLogger().warning("Crate World was not found (" + worldN + ")");
					continue;
				}
			}

			
			Location crateLoc = new Location(Bukkit.getWorld(worldN), x, y, z);
			
			
			crate.getPlacedLocations().add(crateLoc);
			LocationConfigInfo info = new LocationConfigInfo(s);
			getLocationHandler().addLocation(info);
			
		}
		// Only entries whose crate is missing are removed before the list is written back and
		// saved.
		locations.removeAll(removeLocation);
		LocationConfig.set("locations", locations);
		LocationConfig.save();
	}
	
	public void setIds() {
		
		List<String> playerIDs = new ArrayList<String>();
		

		if(!VirtualKeysConfig.isSet("virtualKeys") && !VirtualKeysConfig.contains("virtualKeys")) {
			return;
		}
		for(String stringUUID : VirtualKeysConfig.getConfigurationSection("virtualKeys").getKeys(false)) {
			// Stops at the first key containing a dot, so any player keys after it are skipped.
			if(stringUUID.contains(".")) {
				break;
			}
			playerIDs.add(stringUUID);
		}
		
		for(String uuid : playerIDs) {
			// Throws if a key under virtualKeys is not a valid UUID.
			PlayerData player = PlayerData.get(this, UUID.fromString(uuid));
			

			// Only crate types loaded by registerCrateInfo are read, so that method must run
			// first.
			for(String crateType : MonthlyCrate.CrateNames) {
				if(VirtualKeysConfig.getConfigurationSection("virtualKeys." + uuid).getKeys(false).contains(crateType)) {
					int configKeyAmount = VirtualKeysConfig.getInt("virtualKeys." + uuid + "." + crateType);
					// A stored amount of zero is deleted from the file instead of being given to
					// the player.
					if(configKeyAmount == 0) {
						VirtualKeysConfig.set("virtualKeys." + uuid + "." + crateType, null);
					} else {
						player.setKeyAmount(crateType, configKeyAmount);
					}
				}
			}
		}
		VirtualKeysConfig.save();
	}

	
	
	public void setPouchFile() {
		File file = null;
		// Searches sibling plugin folders for an "AdvancedMonthlyCrates" folder; the search ends
		// at the first match whether or not it holds pouches.yml.
		root: for (File f : MonthlyCrate.getInstance().getDataFolder().getParentFile().listFiles()) {
			if (f.getName().equalsIgnoreCase("AdvancedMonthlyCrates")) {
				for(File child : f.listFiles()) {
					if(child.getName().equalsIgnoreCase("pouches.yml")) {
						file = child;
						break root;
					}
				}
				break root;
			}
		}
		
		// Without that file PouchConfig is left unchanged.
		if(file == null) return;
		
		PouchConfig = new FileHandler(this, file, true, true);
	}


}
