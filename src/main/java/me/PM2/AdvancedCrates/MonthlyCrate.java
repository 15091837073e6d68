package me.PM2.AdvancedCrates;
import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import dev.lone.itemsadder.api.ItemsAdder;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import me.PM2.AdvancedCrates.commands.ConstructTabComplete;
import me.PM2.AdvancedCrates.commands.MCrateCommand;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.cratesHandler.CrateHandler;
import me.PM2.AdvancedCrates.cratesHandler.PouchHandler;
import me.PM2.AdvancedCrates.files.FileHandler;
import me.PM2.AdvancedCrates.hologramHandler.Hologram;
import me.PM2.AdvancedCrates.listeners.ChatListener;
import me.PM2.AdvancedCrates.listeners.CrateHitListener;
import me.PM2.AdvancedCrates.listeners.CrateOpenListener;
import me.PM2.AdvancedCrates.listeners.InventoryActionListener;
import me.PM2.AdvancedCrates.listeners.MonthlyCrateHitListener;
import me.PM2.AdvancedCrates.listeners.MonthlyCrateListener;
import me.PM2.AdvancedCrates.listeners.NPCEventListener;
import me.PM2.AdvancedCrates.locationHandler.LocationHandler;
import me.PM2.AdvancedCrates.nbt.ReflectionUtilities;
import me.PM2.AdvancedCrates.utils.NPCUtils;
import me.PM2.AdvancedCrates.utils.PlaceHolderAPIHandler;
import me.PM2.AdvancedCrates.utils.PreRepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.HologramPackets.INMSHandler;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Team;

public class MonthlyCrate extends JavaPlugin {

	
	private static MonthlyCrate instance;
	public static List<String> CrateNames = new ArrayList<>();
	public static List<String> PoucheNames = new ArrayList<>();
	public static HashMap<String,ItemStack> Pouches = new HashMap<String,ItemStack>();
	public static HashMap<String,ItemStack> Crates = new HashMap<String,ItemStack>();
	static List<ArmorStand> Stands = new ArrayList<>();
	public static List<LivingEntity> entities = new ArrayList<>();
	public static HashMap<String, List<ItemStack>> LowPrizes = new HashMap<String, List<ItemStack>>();
	public static HashMap<String, List<ItemStack>> HighPrizes = new HashMap<String, List<ItemStack>>();
	public static HashMap<String, List<ItemStack>> individualPrizes = new HashMap<String, List<ItemStack>>();
	public static List<String> ips = new ArrayList<String>();
	public static HashMap<UUID,Integer> PlayersPlacedCrates = new HashMap<UUID, Integer>();
	public static int GlobalCratesOpening = 0;
	public static int GlobalPouchesOpening = 0;
	public static List<Location> CratesLocations = new ArrayList<>();
	public static List<Location> CratesLocationsWithoutPackets = new ArrayList<>();
	public static List<Location> PouchLocations = new ArrayList<>();
	public static List<String> Errors = new ArrayList<>();
	public static List<String> ErrorsOnCrates = new ArrayList<>();
	public static int BukkitVersion = 0;
	public static List<Player> PlayersOpeningCrate = new ArrayList<Player>();
	public static List<Player> PlayersForCommandBlock = new ArrayList<Player>();
	public static HashMap<String,List<String>> GuaranteedCrateRewards = new HashMap<String,List<String>>();

	public static HashMap<String,List<ItemStack>> GuaranteedCrateRewardsItems = new HashMap<String,List<ItemStack>>();
	
	public static boolean RightClickMode = false;
	public static HashMap<Player,Boolean> CheckCordinatesMode = new HashMap<Player,Boolean>();
 


	public static List<RepeatingTaskHelper> asyncTasks = new ArrayList<>();
	public static List<PreRepeatingTaskHelper> asyncTasks2 = new ArrayList<>();

	public static HashMap<String,HashMap<ItemStack,Double>> lowPrizesWithChances = new HashMap<>();
	public static HashMap<String,HashMap<ItemStack,Double>> highPrizesWithChances = new HashMap<>();

	public static List<Hologram> holograms = new ArrayList<>();
	public static Team team;
	public static boolean debug = false;
	public static boolean lightningSilent = false;
	public static List<String> PyramidMysteryItemNames;
	public static List<ItemStack> PyramidMysteryItems;
	public static int howFarShownPackets = 50;
	public static List<Item> protectedItems = new ArrayList<>();
	public static List<LivingEntity> allFakeEntities = new ArrayList<>();
	private INMSHandler handler = NameTagAPI.getNMSHandler();
	private final List<RepeatingTaskHelper> contrabandBlockProtection = new ArrayList<>();
	public static List<RepeatingTaskHelper> allRepeatingTaskHelpers = new ArrayList<>();
	public static Set<Location> updateCrateBlocks = new HashSet<>();

	public BukkitTask bukkitTask, particleTick, droppedItemPreview, sendPackets, updateCrateBlock, giveOutRewards;
	private HashMap<String, String> messages = new HashMap<>();
	private HashMap<String, List<String>> messagesList = new HashMap<>();
	public static HashMap<String, Object> defaultConfig = new HashMap<>();
	public static HashMap<String,List<String>> sounds = new HashMap<>();
	public static HashMap<String,Integer> soundsVolumes = new HashMap<>();
	private static CrateHandler crateHandler;
	private static PouchHandler pouchHandler;
	private static LocationHandler locationHandler;
	private PlaceHolderAPIHandler placeHolderAPIHandler = null;

	private static ItemsAdder itemsAdder = null;
	public static FileHandler Messages;
	public static FileHandler MysteryItems;
	public static FileHandler SoundConfig;
	public static FileHandler LocationConfig;
	public static FileHandler VirtualKeysConfig;
	public static FileHandler PouchConfig;

	public static boolean isUsingPAPI = false;
	
	
	 /**
	  * Startup order matters here. The config files, handlers, messages and defaultConfig must all
	  * be filled before the listeners, crate loading and command registration below read them.
	  */
	 public void onEnable()
	    {
		 loadConfig0();
		 // getInstance() returns null until this line runs. Code later in onEnable, such as the
		 // How_Far_Shown_Animation read, relies on it being set.
		 instance = this;
		
	        //config stuff
		 	MysteryItems = new FileHandler(this, "mysteryItems.yml", true, true);
		 	Messages = new FileHandler(this, "messages.yml", true, true);
			SoundConfig = new FileHandler(this, "sounds.yml", true, true);
			LocationConfig = new FileHandler(this, "locations.yml", true, true);
			VirtualKeysConfig = new FileHandler(this, "virtualKeys.yml", true, true);
			// The pouch file is created apart from the other FileHandlers and is not in the
			// saveDefaults() list that follows.
			setPouchFile();

			MysteryItems.saveDefaults();
			Messages.saveDefaults();
			SoundConfig.saveDefaults();
			LocationConfig.saveDefaults();
			VirtualKeysConfig.saveDefaults();
			// The main config is reloaded from disk before saveDefaultConfig(). Only missing
			// defaults are written; an existing file is kept.
			reloadConfig();
		 	saveDefaultConfig();



		 //check for various plugins we support
	        //check for PlaceholderAPI
		   if ((Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null)  && (!isUsingPlaceholderAPI()) ) {
			   isUsingPAPI = true;
			   placeHolderAPIHandler = new PlaceHolderAPIHandler(this);
			   placeHolderAPIHandler.register();
	    	}
	        
	        //check for ItemsAdder API
	        if ((Bukkit.getPluginManager().getPlugin("ItemsAdder") != null)  && (itemsAdder == null) ) {
	        	itemsAdder = new ItemsAdder();
	    	}

			crateHandler = new CrateHandler();
			pouchHandler = new PouchHandler();
			locationHandler = new LocationHandler();

		setMessages();

		setDefaultConfig();
		setSounds();

		// The NameTagAPI listeners are registered under this plugin. They stop when it is
		// disabled.
		NameTagAPI.listeners.forEach(listener -> getServer().getPluginManager().registerEvents(listener, this));
		NameTagAPI.initModules(this);
		NameTagAPI.setupPipelineMonitoring();

		// These casts need the keys to be present as Booleans in defaultConfig. A missing key
		// unboxes null and throws, and enabling stops here.
		debug = (boolean) defaultConfig.get("Debug_Mode");
		lightningSilent = (boolean) defaultConfig.get("Lightning_silent");
			PyramidMysteryItemNames = MysteryItems.getStringList("Pyramid_Mystery_Item_Names");
			// This config value sets how far away animation packets are shown. It defaults to 50
			// until it is read.
			howFarShownPackets = MonthlyCrate.getInstance().getConfig().getInt("How_Far_Shown_Animation");

			generatePyramidMysteryItems();

	        //start event listeners
	        getServer().getPluginManager().registerEvents(new MonthlyCrateListener(this), this);
	        getServer().getPluginManager().registerEvents(new MonthlyCrateHitListener(this), this);
	        getServer().getPluginManager().registerEvents(new InventoryActionListener(this), this);
	        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
	        getServer().getPluginManager().registerEvents(new CrateHitListener(this), this);
			getServer().getPluginManager().registerEvents(new CrateOpenListener(this), this);

			// The NPC listener is registered only when Citizens is installed, so its classes are
			// never touched otherwise.
			if(NPCUtils.isCitizensInstalled()) {
				getServer().getPluginManager().registerEvents(new NPCEventListener(this), this);
			}

	      //get all the crates in our Crate folder
			firstLoadCrates();
			
		//get all the pouches in our pouch folder
			firstLoadPouches();
			
		//register all the crate ids into a list that we will use on Tab Completion and error checking (e.g make sure they didn't give the command a crate id that doesn't exist)
			registerCrateInfo();
			
		//register our commands 

		PluginCommand command = createPluginCommand((String) defaultConfig.get("main_command"));
		// The command is created from the configured main_command name. It has to be injected into
		// the server's CommandMap because it is not declared statically.
		if(command != null) {
			command.setUsage("/<command>").setDescription((String) defaultConfig.get("main_command") + " help");
			CommandMap commandMap = null;

			// The server class keeps its CommandMap in a private field named "commandMap". It is
			// read by reflection. On failure the exception is printed and registration is skipped.
			try {
				final Field bukkitCommandMap = Bukkit.getServer().getClass().getDeclaredField("commandMap");

				bukkitCommandMap.setAccessible(true);
				commandMap = (CommandMap) bukkitCommandMap.get(Bukkit.getServer());
			} catch (Exception ex) {
				System.out.println(ex);
			}
			if (commandMap != null) {
				// The main_command name is also used as the fallback prefix, so the command can be
				// reached as "<name>:<name>".
				commandMap.register((String) defaultConfig.get("main_command"), command);
			}
		}
			command.setExecutor(new MCrateCommand(this,handler));
			command.setTabCompleter(new ConstructTabComplete());
			
		//get bukkit version
			String minorVersion = null;

			// The minor version is taken from the Bukkit version string. For example,
			// "1.20.4-R0.1-SNAPSHOT" splits to "20", and "1.8-R0.1-SNAPSHOT" splits to "8-R0".
			try {
				minorVersion = Bukkit.getBukkitVersion().split("\\.")[1];

			}catch(Exception err) {}
			// Characters are copied up to the first '-'. This turns "8-R0" into 8 and leaves "20"
			// as 20.
			if(minorVersion != null) {
				 String digits = "";
				  for(int index = 0; index < minorVersion.length(); index++) {
					   String character = ""+minorVersion.charAt(index);
					   if(character.equalsIgnoreCase("-")) {
						   break;
					   }
					   digits += character;
				  }
				  BukkitVersion = Integer.valueOf(digits);
			}else {
				// If no minor version could be found, version 8 is assumed.
				BukkitVersion = 8;
			}			
			 // Reflection helpers are set up after BukkitVersion is known.
			 new ReflectionUtilities();




		//create team for no NPC collisions
		new BukkitRunnable() {
			@Override
			public void run() {
				boolean containsTeam = Bukkit.getScoreboardManager().getMainScoreboard().getTeams().stream().anyMatch(team -> team.getName().equalsIgnoreCase("ACdontTouch"));
				if(!containsTeam) {
					// Scoreboard command syntax changed in 1.13. Older servers need the
					// "scoreboard teams" form to set collisionRule never.
					if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R1)) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "team add ACdontTouch");
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "team modify ACdontTouch collisionRule never");
					} else {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "scoreboard teams add ACdontTouch");
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "scoreboard teams option ACdontTouch collisionRule never");
					}
				}
				// team stays null until this delayed task has run. Code that reads it within the
				// first 5 ticks sees null.
				team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("ACdontTouch");
			}
		}.runTaskLater(this, 5L);


			//virtual keys
			if ((boolean) defaultConfig.get("VirtualKeys_Enabled") == true) {
				setIds();
				}
			
			//start the holograms for crates
			//update holograms
			bukkitTask = Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> updateKeyHolograms(), 20L, 20L);
		
			//start the particle maker
			particleTick = Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> updateCrateParticles(), 1L, 1L);
			
			//start updating our crate items if their dropped item previews are enabled
			droppedItemPreview = Bukkit.getScheduler().runTaskTimer(this, () -> updateCrateDroppedItemPreview(), 20L, 20L);

			//update the crate blocks
			updateCrateBlock = Bukkit.getScheduler().runTaskTimer(this, () -> updateCrateBlocks(), 20L, 20L);

			// Rewards are handed out every 10 ticks, about twice a second, on the main thread.
			giveOutRewards = Bukkit.getScheduler().runTaskTimer(this, () -> giveOutRewards(), 10L, 10L);

		//get NMS Handler
			handler = NameTagAPI.getNMSHandler();
		
		//if they're using keys, then let's give them an inventory save every 60 seconds!
			if(defaultConfig.containsKey("VirtualKeys_Enabled")) {
				if((boolean)defaultConfig.get("VirtualKeys_Enabled")) {
					Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> updateKeyConfigInfo(),1200L,1200L);
				}
			}

			// Packets are sent asynchronously every tick. This is the shortest period of all the
			// timers started here.
			sendPackets = Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> sendAllPackets(),1L,1L);


	    }  // end on enable
	 
	 /**
	  * Shutdown order: client-side fakes are removed first, then crate data is saved, then
	  * entities and tasks are cleared, and the static instance is dropped last.
	  */
	 public void onDisable()
	    {
		 //make sure to clear all
		protectedItems.forEach(item -> item.remove());

		// Clearing each helper's shown-to set means no player is treated as already seeing a
		// packet entity.
		allRepeatingTaskHelpers.forEach(repeatingTaskHelper -> repeatingTaskHelper.getShownToPlayers().clear());

		getCratesHandler().getCratesSet().forEach(crate -> {
			// Hologram destroy packets go to every online player for every placed location. This
			// removes the client-only holograms, which the server cannot remove itself.
			if(!Bukkit.getOnlinePlayers().isEmpty()) {
				for(final Player online: Bukkit.getOnlinePlayers()) {
					crate.getPlacedLocations().forEach(location -> {
						crate.getHolograms(online.getUniqueId(), location).forEach(hologram -> crate.getHandler().sendPacket(online, hologram.getDestroyPacket()));
					});
					// ItemsAdder entities are sent a show packet to each online player during
					// shutdown.
					crate.getItemsAdderEntityMap().values().forEach(entity -> entity.sendShowPacket(online));
				}
			}
		});

		 this.clearCrateDroppedItemPreview();
		// A crate is written to file only when the crate, or one of its low or high rewards, is
		// marked as needing a save. Unchanged crates are not rewritten.
		for(Crate crate: this.crateHandler.getCratesSet()) {
			if(crate.getCrate().isNeedsToBeSaved()) {
				crate.SaveAllToFile();
			}else {
				if(crate.getLowRewards().stream().anyMatch(reward -> reward.getItemBuilder().isNeedsToBeSaved()) || crate.getHighRewards().stream().anyMatch(reward -> reward.getItemBuilder().isNeedsToBeSaved())) {
					crate.SaveAllToFile();
				}
			}
			if(crate.isRewardsPreviewItemSpinning()) {
				// The spinning reward preview item is created here if it does not exist yet.
				if(crate.getRewardPreviewItem() == null) {
					crate.initializedRewardPreviewItem();
				}
				crate.getRewardPreviewItem();
			} 
		};

		// Pouches are saved the same way: only those flagged as needing a save have their NBT tags
		// written.
		pouchHandler.getPouchSet().stream().filter(pouch -> pouch.getPouch().isNeedsToBeSaved()).forEach(pouch -> {
			pouch.saveNBTTags();
		 });

		 
	            for (ArmorStand s : MonthlyCrate.Stands) {
	            	  s.remove();
		        }
	            MonthlyCrate.Stands.clear();
		 
	            for (LivingEntity s : MonthlyCrate.entities) {
	            	 s.remove();
		        }
	       

	        // Every repeating helper is cancelled before the lists are cleared, so no task is left
	        // running with nothing pointing to it.
	        for (RepeatingTaskHelper task : MonthlyCrate.asyncTasks) {
	        	 task.cancel();
	        }
	        
	        for (PreRepeatingTaskHelper task : MonthlyCrate.asyncTasks2) {
	        	 task.cancel();
	        }
	        asyncTasks.clear();
	        
	        asyncTasks2.clear();
	       
	        
	        
	      for(Hologram holo: holograms) {
	    	  holo.hideFromAll();
	      }

		// Pipeline monitoring is stopped for each online player, to match
		// setupPipelineMonitoring() in onEnable.
		Bukkit.getOnlinePlayers().forEach(player -> NameTagAPI.getNMSHandler().abortPipelineMonitoring(player));
		//make sure to clear temp stuff
	     allFakeEntities.forEach(entity -> entity.remove());

		 
		//do another virtual key save to be safe
		if ((boolean) defaultConfig.get("VirtualKeys_Enabled") == true) {
			updateKeyConfigInfoForShutdown();
		}

	    // getInstance() returns null after this line until the next onEnable.
	    instance = null;
	    }

	public static MonthlyCrate getInstance() {
		return instance;
	}

	public static CrateHandler getCratesHandler() {
		return crateHandler;
	}

	public static PouchHandler getPouchHandler() {
		return pouchHandler;
	}


	    // Tab completion handling.
	    @Override
			public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
	       //are they using our command?
	    	 if (cmd.getName().equalsIgnoreCase((String) defaultConfig.get("main_command"))) {
	    		 //we didn't have to do anything
	    		 
	    	 }else {
	    
	    		 //get /crate args
	    		 if (args.length == 1){
	    			 List<String> temp = new ArrayList<String>();
	    			 List<String> temp2 = new ArrayList<String>();
	    			 temp2.add("help");
	    			 temp2.add("list");
	    			 temp2.add("give");
	    			 temp2.add("sgive");
	    			 temp2.add("giveall");
	    			 temp2.add("reload");
	    			 temp2.add("errors");
	    			 temp2.add("pouch");
	    			    		
	    			 if (!args[0].equals("")) {
	    			   for (int i = 0 ; i < temp2.size(); i++) {
	    				   if (temp2.get(i).toLowerCase().startsWith(args[0].toLowerCase())) {
	    					   temp.add(temp2.get(i));
	    				   }
	    			   }
	    			 } else {
	    				   for (int i = 0 ; i < temp2.size(); i++) {
	    					   temp.add(temp2.get(i));
	        				   }
	    			 } 
                Collections.sort(temp);
	    		return temp;
	    		} else if (args.length == 2) {
	    			// For give and sgive, argument two completes online player names.
	    			if (args[0].equalsIgnoreCase("give") || (args[0].equalsIgnoreCase("sgive"))) {
	    				 List<String> temp = new ArrayList<String>();
	    				 if (!args[1].equals("")) {
	    				 for (Player x : Bukkit.getOnlinePlayers()) {
	    					 if (x.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
	    						 temp.add(x.getName());
	    						 
	    					 }
	    				 }
	    				 } else {
	    					 for (Player x : Bukkit.getOnlinePlayers()) {
		    					 temp.add(x.getName());
		    				 }
	    				 }
	    				 Collections.sort(temp);
	    				 return temp;
	    			} else if (args[0].equalsIgnoreCase("giveall")) {
	    				List<String> temp = new ArrayList<String>();
	    				List<String> temp2 = new ArrayList<>(CrateNames);
	   			 
	   			 if (!args[1].equals("")) {
	   			   for (int i = 0 ; i < temp2.size(); i++) {
	   				   if (temp2.get(i).toLowerCase().startsWith(args[1].toLowerCase())) {
	   					   temp.add(temp2.get(i));
	   				   }
	   			   }
	   			 } else {
	   				   for (int i = 0 ; i < temp2.size(); i++) {
	   					   temp.add(temp2.get(i));
	       				   }
	   			 } 
	   			Collections.sort(temp);
	   			 return temp;
	    			} else if (args[0].equalsIgnoreCase("pouch")) {
	    			List<String> temp = new ArrayList<String>();
	    			List<String> temp2 = new ArrayList<String>();
	    			temp2.add("list");
	    			temp2.add("give");
	    			temp2.add("sgive");
	    			if (!args[1].equals("")) {
		    			   for (int i = 0 ; i < temp2.size(); i++) {
		    				   if (temp2.get(i).toLowerCase().startsWith(args[1].toLowerCase())) {
		    					   temp.add(temp2.get(i));
		    				   }
		    			   }
		    			 } else {
		    				   for (int i = 0 ; i < temp2.size(); i++) {
		    					   temp.add(temp2.get(i));
		        				   }
		    			 } 
	    			Collections.sort(temp);	
	    		  return temp;
	    		}
	    		} else if (args.length == 3) {
	    			if ((args[0].equalsIgnoreCase("give")) || (args[0].equalsIgnoreCase("sgive"))) {
	    				List<String> temp = new ArrayList<String>();
		    			 List<String> temp2 = new ArrayList<>(CrateNames);
		    			 
		    			 if (!args[2].equals("")) {
		    			   for (int i = 0 ; i < temp2.size(); i++) {
		    				   if (temp2.get(i).toLowerCase().startsWith(args[2].toLowerCase())) {
		    					   temp.add(temp2.get(i));
		    				   }
		    			   }
		    			 } else {
		    				   for (int i = 0 ; i < temp2.size(); i++) {
		    					   temp.add(temp2.get(i));
		       				   }
		    			 } 
	    			    
	    			 Collections.sort(temp);
		    		return temp;	
	    			
	    			} else if ((args[0].equalsIgnoreCase("pouch") && args[1].equalsIgnoreCase("give")) || (args[0].equalsIgnoreCase("pouch") && args[1].equalsIgnoreCase("sgive"))) {
	    				List<String> temp = new ArrayList<String>();
	    			 if (!args[2].equals("")) {
	    				 for (Player x : Bukkit.getOnlinePlayers()) {
	    					 if (x.getName().toLowerCase().startsWith(args[2].toLowerCase())) {
	    						 temp.add(x.getName());
	    						 
	    					 }
	    				 }
	    			 } else {
	    				 for (Player x : Bukkit.getOnlinePlayers()) {
	    					 temp.add(x.getName());
	    				 } 
	    			 }
	    			 Collections.sort(temp);
		    		return temp;	
	    		}
	    		}
	    		else if (args.length == 4) {
	    			// For pouch give and pouch sgive, argument four completes pouch names from
	    			// returnPouch().
	    			if ((args[0].equalsIgnoreCase("pouch") && args[1].equalsIgnoreCase("give")) || (args[0].equalsIgnoreCase("pouch") && args[1].equalsIgnoreCase("sgive"))) {
	    				List<String> temp = new ArrayList<String>();
	    				List<String> temp2 = returnPouch();
		    	   			 if (!args[3].equals("")) {
		    	   			   for (int i = 0 ; i < temp2.size(); i++) {
		    	   				   if (temp2.get(i).toLowerCase().startsWith(args[3].toLowerCase())) {
		    	   					   temp.add(temp2.get(i));
		    	   				   }
		    	   			   }
		    	   			 } else {
		    	   				   for (int i = 0 ; i < temp2.size(); i++) {
		    	   					   temp.add(temp2.get(i));
		    	       				   }
		    	   			 } 
		    	   			Collections.sort(temp);
		    	   			 return temp;
	    			}
	    		}
	    	
	   }
	    	 // Returning null lets Bukkit fall back to its own default completion, which is online
	    	 // player names.
	    	 return null;
	}

		public void loadVirtualKeys() {
		}
		
}
