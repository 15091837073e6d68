/*
 * Acts as the plugin's main class. On enable it loads the YAML files, reads settings, messages and
 * sounds into static maps, loads crate and pouch definitions with their placed locations,
 * registers the listeners and a command whose name comes from config, and starts repeating tasks
 * for holograms, particles, preview items, block refresh, reward handout and packet flushing. Most
 * state lives in public static collections that listeners, commands and animations read and write,
 * which is why reload replaces them and rebuilds everything in a fixed order. openCrate picks an
 * animation by the crate's configured name and schedules it as a repeating task off the main
 * thread, while giveOutRewards later pays out what the animations queued. The remaining static
 * helpers build hologram lines, clone crate and pouch items with player placeholders filled in,
 * read NBT tags to identify items, and convert legacy single-file crate and pouch configs into one
 * file per entry.
 */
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
import de.tr7zw.advancedcrates.nbtapi.NBTItem;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.stream.Collectors;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import me.PM2.AdvancedCrates.animations.airStrike.AirStrikeAnimation;
import me.PM2.AdvancedCrates.animations.breakout.BreakoutAnimation;
import me.PM2.AdvancedCrates.animations.contraband.ContrabandAnimation;
import me.PM2.AdvancedCrates.animations.cosmic.PreCosmicAnimation;
import me.PM2.AdvancedCrates.animations.display.DisplayAnimation;
import me.PM2.AdvancedCrates.animations.knight.KnightCrate;
import me.PM2.AdvancedCrates.animations.meteorShower.MeteorShowerAnimation;
import me.PM2.AdvancedCrates.animations.minion.MinionAnimation;
import me.PM2.AdvancedCrates.animations.noAnimation.NoAnimation;
import me.PM2.AdvancedCrates.animations.pyramid.PyramidAnimation;
import me.PM2.AdvancedCrates.animations.quick.QuickCrate;
import me.PM2.AdvancedCrates.animations.reveal.RevealAnimation;
import me.PM2.AdvancedCrates.animations.round.Round2Animation;
import me.PM2.AdvancedCrates.animations.round.RoundAnimation;
import me.PM2.AdvancedCrates.animations.split.SplitAnimation;
import me.PM2.AdvancedCrates.animations.yinyang.YinYangAnimation;
import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.cratesHandler.Pouch;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.locationHandler.LocationConfigInfo;
import me.PM2.AdvancedCrates.particles.ParticleData;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.previeweditor.RewardPreviewDroppedItem;
import me.PM2.AdvancedCrates.rewards.GiveOutRewards;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.ArmorStandBuilder;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.AdvancedCrates.utils.DynamicMaterial;
import me.PM2.AdvancedCrates.utils.Utils;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * One instance exists per enable cycle: onEnable stores it in instance and onDisable clears it, so
 * getInstance returns null before enabling has reached that point and after disabling. Most state
 * below is static and is shared with listeners, commands, animations and the timers started in
 * onEnable.
 */
public class MonthlyCrate extends JavaPlugin {

	
	/**
	 * Set in onEnable right after the remote check in loadConfig0 and before setPouchFile, which
	 * reaches the data folder through getInstance; onDisable sets it back to null as its last
	 * step.
	 */
	private static MonthlyCrate instance;
	/**
	 * Crate names taken from the file names in the Crates folder with .yml removed, added only for
	 * files that hold an Animation value; tab completion, setIds and updateKeyHolograms walk this
	 * list.
	 */
	public static List<String> CrateNames = new ArrayList<>();
	/**
	 * Pouch names from the Pouches folder file names, registered without any required-key check;
	 * returnPouch hands out this same list for tab completion.
	 */
	public static List<String> PouchNames = new ArrayList<>();
	/**
	 * Pouch name to template item; givePouch and givePouchIgnoreCase hand out clones, so the
	 * stored template keeps its lore placeholders unreplaced.
	 */
	public static HashMap<String,ItemStack> Pouches = new HashMap<String,ItemStack>();
	/**
	 * Crate name to template item, filled by registerCrateInfo; giveCrateIgnoreCase clones from
	 * here, while giveCrate looks the crate up in the crate handler instead.
	 */
	public static HashMap<String,ItemStack> Crates = new HashMap<String,ItemStack>();
	/**
	 * Armor stands registered through addStand; onDisable removes each one from the world and then
	 * empties the list.
	 */
	static List<ArmorStand> Stands = new ArrayList<>();
	/**
	 * Living entities that onDisable removes from the world.
	 */
	public static List<LivingEntity> entities = new ArrayList<>();
	public static HashMap<String, List<ItemStack>> LowPrizes = new HashMap<String, List<ItemStack>>();
	public static HashMap<String, List<ItemStack>> HighPrizes = new HashMap<String, List<ItemStack>>();
	public static HashMap<String, List<ItemStack>> individualPrizes = new HashMap<String, List<ItemStack>>();
	public static List<String> ips = new ArrayList<String>();
	public static HashMap<UUID,Integer> PlayersPlacedCrates = new HashMap<UUID, Integer>();
	/**
	 * Count of crate openings in progress: openCrate increments it before choosing an animation
	 * and decrements it again on its size-error and unknown-animation exits; reload sets it back
	 * to 0.
	 */
	public static int GlobalCratesOpening = 0;
	public static int GlobalPouchesOpening = 0;
	/**
	 * Positions that GetRadius measures against with the Crate_Radius setting.
	 */
	public static List<Location> CratesLocations = new ArrayList<>();
	public static List<Location> CratesLocationsWithoutPackets = new ArrayList<>();
	/**
	 * Positions that GetPouchRadius measures against with the Pouch_Radius setting.
	 */
	public static List<Location> PouchLocations = new ArrayList<>();
	/**
	 * Human readable configuration problems collected at load and while opening crates, for
	 * example a crate file without an Animation value or a Round crate whose Size lies outside 0
	 * to 10.
	 */
	public static List<String> Errors = new ArrayList<>();
	/**
	 * Names of crates that failed a configuration check in openCrate; the name is appended again
	 * each time the check fails.
	 */
	public static List<String> ErrorsOnCrates = new ArrayList<>();
	/**
	 * Minor part of the server's Bukkit version string, parsed in onEnable and reload; 8 when the
	 * string has no second dot-separated part, and 0 between the reset and the new parse in
	 * reload.
	 */
	public static int BukkitVersion = 0;
	/**
	 * Players with an animated opening in progress; openCrate adds the opener once and takes them
	 * out again on its error exits.
	 */
	public static List<Player> PlayersOpeningCrate = new ArrayList<Player>();
	public static List<Player> PlayersForCommandBlock = new ArrayList<Player>();
	public static HashMap<String,List<String>> GuaranteedCrateRewards = new HashMap<String,List<String>>();

	public static HashMap<String,List<ItemStack>> GuaranteedCrateRewardsItems = new HashMap<String,List<ItemStack>>();
	
	public static boolean RightClickMode = false;
	public static HashMap<Player,Boolean> CheckCoordinatesMode = new HashMap<Player,Boolean>();
 


	/**
	 * Repeating task helpers that onDisable cancels and then clears; openCrate adds the Minion,
	 * Reveal, Split, Breakout, AirStrike, MeteorShower, YinYang, Quick, Knight and Round2 tasks
	 * here.
	 */
	public static List<RepeatingTaskHelper> asyncTasks = new ArrayList<>();
	/**
	 * Cancelled and then cleared together with asyncTasks in onDisable.
	 */
	public static List<PreRepeatingTaskHelper> preAsyncTasks = new ArrayList<>();

	public static HashMap<String,HashMap<ItemStack,Double>> lowPrizesWithChances = new HashMap<>();
	public static HashMap<String,HashMap<ItemStack,Double>> highPrizesWithChances = new HashMap<>();

	/**
	 * Holograms that onDisable hides from every viewer through hideFromAll.
	 */
	public static List<Hologram> holograms = new ArrayList<>();
	/**
	 * Scoreboard team fetched five ticks after enabling or reloading; it stays null until that
	 * delayed task has run.
	 */
	public static Team team;
	/**
	 * Copied from Debug_Mode; when set, openCrate broadcasts step markers and prints exceptions
	 * thrown by crate place commands.
	 */
	public static boolean debug = false;
	public static boolean lightningSilent = false;
	/**
	 * Raw Pyramid_Mystery_Item_Names list from mysteryItems.yml; PyramidMysteryNames returns a
	 * copy of it.
	 */
	public static List<String> PyramidMysteryItemNames;
	/**
	 * Items built by generatePyramidMysteryItems from the Pyramid_Mystery_Items entries;
	 * getPyramidMysteryItems returns a copy, so callers can reorder or trim without touching this
	 * list.
	 */
	public static List<ItemStack> PyramidMysteryItems;
	/**
	 * Half-size in blocks of the box that getNearbyEntities searches for players, read from
	 * How_Far_Shown_Animation; with 50 the box spans 100 blocks along each axis.
	 */
	public static int howFarShownPackets = 50;
	/**
	 * Item entities that onDisable removes from the world.
	 */
	public static List<Item> protectedItems = new ArrayList<>();
	/**
	 * Fake living entities that onDisable removes from the world.
	 */
	public static List<LivingEntity> allFakeEntities = new ArrayList<>();
	/**
	 * Packet handler from NameTagAPI, fetched again in onEnable; sendAllPackets, the preview item
	 * code and MCrateCommand send packets through it.
	 */
	private INMSHandler handler = NameTagAPI.getNMSHandler();
	private final List<RepeatingTaskHelper> contrabandBlockProtection = new ArrayList<>();
	/**
	 * Helpers whose shown-to-player sets are emptied on disable and on reload; reload then swaps
	 * in a fresh list.
	 */
	public static List<RepeatingTaskHelper> allRepeatingTaskHelpers = new ArrayList<>();
	/**
	 * Locations waiting for a forced block-state refresh; updateCrateBlocks drains entries once no
	 * crate is being opened there.
	 */
	public static Set<Location> updateCrateBlocks = new HashSet<>();

	/**
	 * Handles to the timers started in onEnable; reload cancels and restarts only bukkitTask, the
	 * key hologram timer.
	 */
	public BukkitTask bukkitTask, particleTick, droppedItemPreview, sendPackets, updateCrateBlock, giveOutRewards;
	/**
	 * Message key to text, filled by setMessages; a message missing from messages.yml is stored as
	 * an empty string.
	 */
	private HashMap<String, String> messages = new HashMap<>();
	/**
	 * Message key to a list of lines, for the multi-line messages such as the help text and the
	 * right-click-air text.
	 */
	private HashMap<String, List<String>> messagesList = new HashMap<>();
	/**
	 * Resolved settings keyed by config path, each stored by setDefaultConfig as an Integer,
	 * Boolean, Double or String; readers cast the value back, so the stored type has to match the
	 * cast used at the read site.
	 */
	public static HashMap<String, Object> defaultConfig = new HashMap<>();
	/**
	 * Sound path to the list of sound entries configured for that event, filled by setSounds.
	 */
	public static HashMap<String,List<String>> sounds = new HashMap<>();
	/**
	 * Volume, pitch and hearing distance numbers, keyed by the sound path plus a _Volume or _Pitch
	 * suffix and stored as ints.
	 */
	public static HashMap<String,Integer> soundsVolumes = new HashMap<>();
	/**
	 * The handlers are static and reload replaces them wholesale, so the repeating tasks that read
	 * them pick up the new crates and pouches on their next run.
	 */
	private static CrateHandler crateHandler;
	private static PouchHandler pouchHandler;
	private static LocationHandler locationHandler;
	private PlaceHolderAPIHandler placeHolderAPIHandler = null;

	/**
	 * Created in onEnable when the ItemsAdder plugin is present and otherwise left null;
	 * getItemsAdder returns it as it is.
	 */
	private static ItemsAdder itemsAdder = null;
	/**
	 * File wrappers for the YAML files; reload sets them to null and builds new ones before
	 * anything in reload reads them again.
	 */
	public static FileHandler Messages;
	public static FileHandler MysteryItems;
	public static FileHandler SoundConfig;
	public static FileHandler LocationConfig;
	public static FileHandler VirtualKeysConfig;
	/**
	 * Legacy pouches.yml wrapper, set by setPouchFile only when that file is found; while it is
	 * null, convertPouchesToUpdatedFile returns without doing anything.
	 */
	public static FileHandler PouchConfig;

	/**
	 * Set once PlaceholderAPI is found and this plugin's expansion has been registered in
	 * onEnable.
	 */
	public static boolean isUsingPAPI = false;
	
	
	 /**
	  * The order of steps matters here: the remote check runs first and can abort startup, files
	  * and config are loaded before any setting is read, bundled crate and pouch files are copied
	  * before registerCrateInfo scans the folders, and the repeating tasks start last so their
	  * first runs see loaded crates.
	  */
	 public void onEnable()
	    {
		 // Throws out of onEnable when the remote reply is false, before instance or any file
		 // wrapper is set up.
		 loadConfig0();
		 // Must be set before setPouchFile, which finds the data folder through getInstance.
		 instance = this;
		
	        //config stuff
		 	MysteryItems = new FileHandler(this, "mysteryItems.yml", true, true);
		 	Messages = new FileHandler(this, "messages.yml", true, true);
			SoundConfig = new FileHandler(this, "sounds.yml", true, true);
			LocationConfig = new FileHandler(this, "locations.yml", true, true);
			VirtualKeysConfig = new FileHandler(this, "virtualKeys.yml", true, true);
			// Looks for a legacy pouches.yml next to this plugin's data folder; the conversion run
			// by firstLoadPouches reads the PouchConfig set here.
			setPouchFile();

			MysteryItems.saveDefaults();
			Messages.saveDefaults();
			SoundConfig.saveDefaults();
			LocationConfig.saveDefaults();
			VirtualKeysConfig.saveDefaults();
			// reloadConfig reads config.yml from disk and saveDefaultConfig writes the bundled
			// copy only when none exists yet; setDefaultConfig further down reads through
			// getConfig.
			reloadConfig();
		 	saveDefaultConfig();



		 //check for various plugins we support
	        //check for PlaceholderAPI
		   if ((Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null)  && (!isUsingPlaceholderAPI()) ) {
			   // The isUsingPlaceholderAPI check keeps the expansion from being registered twice
			   // for the same plugin instance.
			   isUsingPAPI = true;
			   placeHolderAPIHandler = new PlaceHolderAPIHandler(this);
			   placeHolderAPIHandler.register();
	    	}
	        
	        //check for ItemsAdder API
	        if ((Bukkit.getPluginManager().getPlugin("ItemsAdder") != null)  && (itemsAdder == null) ) {
	        	itemsAdder = new ItemsAdder();
	    	}

			// The handlers are created here and receive crates and pouches later, through addCrate
			// and addPouch in registerCrateInfo.
			crateHandler = new CrateHandler();
			pouchHandler = new PouchHandler();
			locationHandler = new LocationHandler();

		// setMessages, setDefaultConfig and setSounds read Messages, getConfig and SoundConfig
		// respectively, all of which exist by this point.
		setMessages();

		setDefaultConfig();
		setSounds();

		// NameTagAPI's listeners are registered under this plugin before its modules and pipeline
		// monitoring start; onDisable aborts that monitoring for each online player.
		NameTagAPI.listeners.forEach(listener -> getServer().getPluginManager().registerEvents(listener, this));
		NameTagAPI.initModules(this);
		NameTagAPI.setupPipelineMonitoring();

		// These casts unbox Booleans that setDefaultConfig has just stored, so both keys are
		// present when they are read.
		debug = (boolean) defaultConfig.get("Debug_Mode");
		lightningSilent = (boolean) defaultConfig.get("Lightning_silent");
			PyramidMysteryItemNames = MysteryItems.getStringList("Pyramid_Mystery_Item_Names");
			// Read straight from config.yml rather than through defaultConfig; a missing
			// How_Far_Shown_Animation makes getInt return 0, which shrinks the player search box
			// in getNearbyEntities to zero size.
			howFarShownPackets = MonthlyCrate.getInstance().getConfig().getInt("How_Far_Shown_Animation");

			// Needs the MysteryItems wrapper, so it runs after the file wrappers exist.
			generatePyramidMysteryItems();

	        //start event listeners
	        getServer().getPluginManager().registerEvents(new MonthlyCrateListener(this), this);
	        getServer().getPluginManager().registerEvents(new MonthlyCrateHitListener(this), this);
	        getServer().getPluginManager().registerEvents(new InventoryActionListener(this), this);
	        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
	        getServer().getPluginManager().registerEvents(new CrateHitListener(this), this);
			getServer().getPluginManager().registerEvents(new CrateOpenListener(this), this);

			// The NPC listener is registered only when NPCUtils reports the NPC plugin as
			// installed.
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
		// createPluginCommand returns null when reflection fails, and then no command is set up at
		// all; the name comes from main_command, which falls back to ac.
		if(command != null) {
			command.setUsage("/<command>").setDescription((String) defaultConfig.get("main_command") + " help");
			CommandMap commandMap = null;

			try {
				// The server keeps its CommandMap in a private field named commandMap; reading it
				// by reflection lets a command whose name comes from config be registered without
				// a plugin.yml entry. If the lookup fails, the exception is printed and commandMap
				// stays null.
				final Field bukkitCommandMap = Bukkit.getServer().getClass().getDeclaredField("commandMap");

				bukkitCommandMap.setAccessible(true);
				commandMap = (CommandMap) bukkitCommandMap.get(Bukkit.getServer());
			} catch (Exception ex) {
				System.out.println(ex);
			}
			// Without a map the command still gets its executor and tab completer, but it is not
			// registered with the server.
			if (commandMap != null) {
				// The command name doubles as the fallback prefix, so with the default name the
				// command is also reachable as ac:ac.
				commandMap.register((String) defaultConfig.get("main_command"), command);
			}
			command.setExecutor(new MCrateCommand(this,handler));
			command.setTabCompleter(new ConstructTabComplete());
		}
			
		//get bukkit version
			String minorVersion = null;

			try {
				// Takes the second dot-separated part of the Bukkit version string, for example 20
				// from 1.20.4-R0.1-SNAPSHOT or 8-R0 from 1.8-R0.1-SNAPSHOT; when the string has no
				// second part, the exception is ignored and the fallback below applies.
				minorVersion = Bukkit.getBukkitVersion().split("\\.")[1];

			}catch(Exception err) {}
			if(minorVersion != null) {
				 String digits = "";
				  // Copies characters up to the first dash, so 8-R0 becomes 8 and 20 stays 20.
				  for(int index = 0; index < minorVersion.length(); index++) {
					   String character = ""+minorVersion.charAt(index);
					   if(character.equalsIgnoreCase("-")) {
						   break;
					   }
					   digits += character;
				  }
				  BukkitVersion = Integer.valueOf(digits);
			}else {
				// Used when the version string has fewer than two dot-separated parts.
				BukkitVersion = 8;
			}			
			 new ReflectionUtilities();




		//create team for no NPC collisions
		new BukkitRunnable() {
			@Override
			public void run() {
				// The team is created only when no team of that name exists, compared ignoring
				// case, so repeated enables do not try to add it again.
				boolean containsTeam = Bukkit.getScoreboardManager().getMainScoreboard().getTeams().stream().anyMatch(team -> team.getName().equalsIgnoreCase("ACdontTouch"));
				if(!containsTeam) {
					// Servers from 1.13 on take the team command and older ones the scoreboard
					// teams form; both set collisionRule to never, so members of the team are not
					// pushed by collisions.
					if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R1)) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "team add ACdontTouch");
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "team modify ACdontTouch collisionRule never");
					} else {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "scoreboard teams add ACdontTouch");
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "scoreboard teams option ACdontTouch collisionRule never");
					}
				}
				// Fetched by exact name after the commands, so team is set whether the team was
				// just created or already existed.
				team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("ACdontTouch");
			}
		}.runTaskLater(this, 5L);


			//virtual keys
			if ((boolean) defaultConfig.get("VirtualKeys_Enabled") == true) {
				// Runs after registerCrateInfo because setIds loads key counts only for names
				// already in CrateNames.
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

			// The timers started just above run the key holograms every 20 ticks off the main
			// thread, the particles every tick off the main thread, and the preview items and
			// crate block refresh every 20 ticks on the main thread. Rewards run on the main
			// thread every 10 ticks, so the console commands they dispatch are issued from the
			// main thread.
			giveOutRewards = Bukkit.getScheduler().runTaskTimer(this, () -> giveOutRewards(), 10L, 10L);

		//get NMS Handler
			handler = NameTagAPI.getNMSHandler();
		
		//if they're using keys, then let's give them an inventory save every 60 seconds!
			if(defaultConfig.containsKey("VirtualKeys_Enabled")) {
				// Virtual keys are autosaved every 1200 ticks, which is 60 seconds at 20 ticks per
				// second, off the main thread; the first save comes one full interval after
				// enabling.
				if((boolean)defaultConfig.get("VirtualKeys_Enabled")) {
					Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> updateKeyConfigInfo(),1200L,1200L);
				}
			}

			// Flushes the delete packets queued by crates and pouches every tick, off the main
			// thread.
			sendPackets = Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> sendAllPackets(),1L,1L);


	    }  // end on enable
	 
	 /**
	  * Teardown runs roughly in reverse order of enabling: client-side visuals are removed by
	  * packet first, then flagged crate and pouch data is saved, spawned entities and tasks are
	  * removed, and virtual keys get a last save before instance is cleared.
	  */
	 public void onDisable()
	    {
		 //make sure to clear all
		protectedItems.forEach(item -> item.remove());

		// Emptying these sets forgets who was shown each helper's visuals; the destroy packets
		// below remove those visuals on the clients.
		allRepeatingTaskHelpers.forEach(repeatingTaskHelper -> repeatingTaskHelper.getShownToPlayers().clear());

		// For every crate and every online player, the holograms at each placed location are
		// destroyed by packet, and each ItemsAdder entity of the crate gets sendShowPacket for
		// that player.
		getCratesHandler().getCratesSet().forEach(crate -> {
			// Skipped when nobody is online, since there is no one to send packets to.
			if(!Bukkit.getOnlinePlayers().isEmpty()) {
				for(final Player online: Bukkit.getOnlinePlayers()) {
					crate.getPlacedLocations().forEach(location -> {
						crate.getHolograms(online.getUniqueId(), location).forEach(hologram -> crate.getHandler().sendPacket(online, hologram.getDestroyPacket()));
					});
					crate.getItemsAdderEntityMap().values().forEach(entity -> entity.sendShowPacket(online));
				}
			}
		});

		 // Sends hide and destroy packets for the spinning reward preview items before the crate
		 // objects are saved.
		 this.clearCrateDroppedItemPreview();
		// A crate is written back when its own item builder is flagged, or when any low or high
		// reward's item builder is flagged; otherwise its file is left as it is.
		for(Crate crate: this.crateHandler.getCratesSet()) {
			if(crate.getCrate().isNeedsToBeSaved()) {
				crate.SaveAllToFile();
			}else {
				if(crate.getLowRewards().stream().anyMatch(reward -> reward.getItemBuilder().isNeedsToBeSaved()) || crate.getHighRewards().stream().anyMatch(reward -> reward.getItemBuilder().isNeedsToBeSaved())) {
					crate.SaveAllToFile();
				}
			}
			if(crate.isRewardsPreviewItemSpinning()) {
				if(crate.getRewardPreviewItem() == null) {
					crate.initializedRewardPreviewItem();
				}
				crate.getRewardPreviewItem();
			} 
		};

		// Only pouches whose item is flagged as needing a save write their NBT tags back.
		pouchHandler.getPouchSet().stream().filter(pouch -> pouch.getPouch().isNeedsToBeSaved()).forEach(pouch -> {
			pouch.saveNBTTags();
		 });

		 
	            // Spawned stands are removed from the world and the list is emptied.
	            for (ArmorStand s : MonthlyCrate.Stands) {
	            	  s.remove();
		        }
	            MonthlyCrate.Stands.clear();
		 
	            // Each living entity in entities is removed from the world.
	            for (LivingEntity s : MonthlyCrate.entities) {
	            	 s.remove();
		        }
	       

	        // Both task lists are cancelled first and emptied afterwards, so no registered
	        // animation task keeps running after disable.
	        for (RepeatingTaskHelper task : MonthlyCrate.asyncTasks) {
	        	 task.cancel();
	        }
	        
	        for (PreRepeatingTaskHelper task : MonthlyCrate.preAsyncTasks) {
	        	 task.cancel();
	        }
	        asyncTasks.clear();
	        
	        preAsyncTasks.clear();
	       
	        
	        
	      for(Hologram holo: holograms) {
	    	  holo.hideFromAll();
	      }

		// Stops NameTagAPI's per-player pipeline monitoring that onEnable set up.
		Bukkit.getOnlinePlayers().forEach(player -> NameTagAPI.getNMSHandler().abortPipelineMonitoring(player));
		//make sure to clear temp stuff
	     allFakeEntities.forEach(entity -> entity.remove());

		 
		//do another virtual key save to be safe
		if ((boolean) defaultConfig.get("VirtualKeys_Enabled") == true) {
			// The shutdown save also deletes keys whose count is zero or less, which the periodic
			// save does not write.
			updateKeyConfigInfoForShutdown();
		}

	    instance = null;
	    }

	/**
	 * Returns null outside the span between onEnable setting the instance and onDisable clearing
	 * it.
	 */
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
	    			 // With one argument, offers the subcommands whose names start with what was
	    			 // typed, ignoring case; for example g gives give and giveall, while sgive is
	    			 // left out because it does not start with g.
	    			 List<String> completions = new ArrayList<String>();
	    			 List<String> options = new ArrayList<String>();
	    			 options.add("help");
	    			 options.add("list");
	    			 options.add("give");
	    			 options.add("sgive");
	    			 options.add("giveall");
	    			 options.add("reload");
	    			 options.add("errors");
	    			 options.add("pouch");
	    			    		
	    			 // An empty argument lists every option; startsWith with an empty prefix would
	    			 // produce the same list.
	    			 if (!args[0].equals("")) {
	    			   for (int i = 0 ; i < options.size(); i++) {
	    				   if (options.get(i).toLowerCase().startsWith(args[0].toLowerCase())) {
	    					   completions.add(options.get(i));
	    				   }
	    			   }
	    			 } else {
	    				   for (int i = 0 ; i < options.size(); i++) {
	    					   completions.add(options.get(i));
	        				   }
	    			 } 
                // Sorted in natural String order before it is returned.
                Collections.sort(completions);
	    		return completions;
	    		} else if (args.length == 2) {
	    			// The second argument of give or sgive is a player name, matched by
	    			// case-insensitive prefix against the online players.
	    			if (args[0].equalsIgnoreCase("give") || (args[0].equalsIgnoreCase("sgive"))) {
	    				 List<String> completions = new ArrayList<String>();
	    				 // An empty second argument lists every online player's name.
	    				 if (!args[1].equals("")) {
	    				 for (Player player : Bukkit.getOnlinePlayers()) {
	    					 if (player.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
	    						 completions.add(player.getName());
	    						 
	    					 }
	    				 }
	    				 } else {
	    					 for (Player player : Bukkit.getOnlinePlayers()) {
		    					 completions.add(player.getName());
		    				 }
	    				 }
	    				 Collections.sort(completions);
	    				 return completions;
	    			} else if (args[0].equalsIgnoreCase("giveall")) {
	    				List<String> completions = new ArrayList<String>();
	    				List<String> options = new ArrayList<>(CrateNames);
	   			 
	   			 if (!args[1].equals("")) {
	   			   for (int i = 0 ; i < options.size(); i++) {
	   				   if (options.get(i).toLowerCase().startsWith(args[1].toLowerCase())) {
	   					   completions.add(options.get(i));
	   				   }
	   			   }
	   			 } else {
	   				   for (int i = 0 ; i < options.size(); i++) {
	   					   completions.add(options.get(i));
	       				   }
	   			 } 
	   			Collections.sort(completions);
	   			 return completions;
	    			} else if (args[0].equalsIgnoreCase("pouch")) {
	    			List<String> completions = new ArrayList<String>();
	    			List<String> options = new ArrayList<String>();
	    			options.add("list");
	    			options.add("give");
	    			options.add("sgive");
	    			if (!args[1].equals("")) {
		    			   for (int i = 0 ; i < options.size(); i++) {
		    				   if (options.get(i).toLowerCase().startsWith(args[1].toLowerCase())) {
		    					   completions.add(options.get(i));
		    				   }
		    			   }
		    			 } else {
		    				   for (int i = 0 ; i < options.size(); i++) {
		    					   completions.add(options.get(i));
		        				   }
		    			 } 
	    			Collections.sort(completions);	
	    		  return completions;
	    		}
	    		} else if (args.length == 3) {
	    			// The third argument of give or sgive is a crate name, matched the same way
	    			// against a copy of CrateNames.
	    			if ((args[0].equalsIgnoreCase("give")) || (args[0].equalsIgnoreCase("sgive"))) {
	    				List<String> completions = new ArrayList<String>();
		    			 List<String> options = new ArrayList<>(CrateNames);
		    			 
		    			 if (!args[2].equals("")) {
		    			   for (int i = 0 ; i < options.size(); i++) {
		    				   if (options.get(i).toLowerCase().startsWith(args[2].toLowerCase())) {
		    					   completions.add(options.get(i));
		    				   }
		    			   }
		    			 } else {
		    				   for (int i = 0 ; i < options.size(); i++) {
		    					   completions.add(options.get(i));
		       				   }
		    			 } 
	    			    
	    			 Collections.sort(completions);
		    		return completions;	
	    			
	    			} else if ((args[0].equalsIgnoreCase("pouch") && args[1].equalsIgnoreCase("give")) || (args[0].equalsIgnoreCase("pouch") && args[1].equalsIgnoreCase("sgive"))) {
	    				List<String> completions = new ArrayList<String>();
	    			 if (!args[2].equals("")) {
	    				 for (Player player : Bukkit.getOnlinePlayers()) {
	    					 if (player.getName().toLowerCase().startsWith(args[2].toLowerCase())) {
	    						 completions.add(player.getName());
	    						 
	    					 }
	    				 }
	    			 } else {
	    				 for (Player player : Bukkit.getOnlinePlayers()) {
	    					 completions.add(player.getName());
	    				 } 
	    			 }
	    			 Collections.sort(completions);
		    		return completions;	
	    		}
	    		}
	    		else if (args.length == 4) {
	    			// The fourth argument of pouch give or pouch sgive is a pouch name; options is
	    			// the live PouchNames list, which is read here but not changed.
	    			if ((args[0].equalsIgnoreCase("pouch") && args[1].equalsIgnoreCase("give")) || (args[0].equalsIgnoreCase("pouch") && args[1].equalsIgnoreCase("sgive"))) {
	    				List<String> completions = new ArrayList<String>();
	    				List<String> options = returnPouch();
		    	   			 if (!args[3].equals("")) {
		    	   			   for (int i = 0 ; i < options.size(); i++) {
		    	   				   if (options.get(i).toLowerCase().startsWith(args[3].toLowerCase())) {
		    	   					   completions.add(options.get(i));
		    	   				   }
		    	   			   }
		    	   			 } else {
		    	   				   for (int i = 0 ; i < options.size(); i++) {
		    	   					   completions.add(options.get(i));
		    	       				   }
		    	   			 } 
		    	   			Collections.sort(completions);
		    	   			 return completions;
	    			}
	    		}
	    	
	   }
	    	 // Reached right away for the main command and for any argument shape not handled
	    	 // above; Bukkit treats a null result from a tab completer as a request for its
	    	 // default completion.
	    	 return null;
	}

		public void loadVirtualKeys() {
		}
		

	/**
	 * This will reload the plugin completely
	 */

	public void reload() {

		// hide all holograms for players
		allRepeatingTaskHelpers.forEach(repeatingTaskHelper -> repeatingTaskHelper.getShownToPlayers().clear());

		// Holograms are destroyed for online players before the crate handler is replaced, because
		// afterwards the old Crate objects that hold these holograms are gone.
		for (Crate crate : getCratesHandler().getCratesSet()) {
			for (Player player : Bukkit.getOnlinePlayers()) {
				for (Location location : crate.getPlacedLocations()) {
					crate.getHolograms(player.getUniqueId(), location).forEach(hologram -> {
						crate.getHandler().sendPacket(player, hologram.getDestroyPacket());
					});

				}
			}
		}
        // Keys are saved while defaultConfig and VirtualKeysConfig still hold their old values;
        // both are cleared a few steps further down.
        if ((boolean) defaultConfig.get("VirtualKeys_Enabled")) {
            updateKeyConfigInfo();
        }
        // A new list rather than a cleared one, so code still holding the old list keeps its
        // contents.
        allRepeatingTaskHelpers = new ArrayList<>();
        // Cancelled here and started again at the end of reload, on the main thread that time.
        bukkitTask.cancel();
        // Static state is replaced with fresh collections and default values before any file is
        // read again.
        CrateNames = new ArrayList<>();
        PouchNames = new ArrayList<>();
        Pouches = new HashMap<>();
        Crates = new HashMap<>();
        Stands = new ArrayList<>();
        entities = new ArrayList<>();
        LowPrizes = new HashMap<>();
        HighPrizes = new HashMap<>();
        individualPrizes = new HashMap<>();
        ips = new ArrayList<>();
        PlayersPlacedCrates = new HashMap<>();
        // Opening counters restart from zero, so openings that were in progress before the reload
        // no longer count.
        GlobalCratesOpening = 0;
        GlobalPouchesOpening = 0;
        CratesLocations = new ArrayList<>();
        PouchLocations = new ArrayList<>();
        Errors = new ArrayList<>();
        ErrorsOnCrates = new ArrayList<>();
        // Set to 0 here and parsed again from the server version further down.
        BukkitVersion = 0;
        PlayersOpeningCrate = new ArrayList<>();
        PlayersForCommandBlock = new ArrayList<>();
        GuaranteedCrateRewards = new HashMap<>();
        GuaranteedCrateRewardsItems = new HashMap<>();
        RightClickMode = false;
        CheckCoordinatesMode = new HashMap<>();
        asyncTasks = new ArrayList<>();
        preAsyncTasks = new ArrayList<>();
        lowPrizesWithChances = new HashMap<>();
        highPrizesWithChances = new HashMap<>();
        holograms = new ArrayList<>();
        // Stays null until the delayed task near the end of reload runs.
        team = null;
        debug = false;
        lightningSilent = false;
        PyramidMysteryItemNames = new ArrayList<>();
        PyramidMysteryItems = new ArrayList<>();
        // Back to 50 until How_Far_Shown_Animation is read again below.
        howFarShownPackets = 50;
        messages = new HashMap<>();
        messagesList = new HashMap<>();
        // From here until setDefaultConfig runs, reading a setting returns null, and casting that
        // null to boolean throws.
        defaultConfig = new HashMap<>();
        sounds = new HashMap<>();
        soundsVolumes = new HashMap<>();
        Messages = null;
        MysteryItems = null;
        SoundConfig = null;
        LocationConfig = null;
        VirtualKeysConfig = null;

        // placeHolderAPIHandler is not reset above, so the expansion is registered here only when
        // this instance has none yet.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            if (!this.isUsingPlaceholderAPI()) {
                this.placeHolderAPIHandler = new PlaceHolderAPIHandler(this);
                placeHolderAPIHandler.register();
            }
        }

        MysteryItems = new FileHandler(this, "mysteryItems.yml", true, true);
        Messages = new FileHandler(this, "messages.yml", true, true);
        SoundConfig = new FileHandler(this, "sounds.yml", true, false);
        LocationConfig = new FileHandler(this, "locations.yml", true, false);
        VirtualKeysConfig = new FileHandler(this, "virtualKeys.yml", true, false);

        MysteryItems.saveDefaults();
        Messages.saveDefaults();
        SoundConfig.saveDefaults();
        LocationConfig.saveDefaults();
        VirtualKeysConfig.saveDefaults();

        // Runs while the old crate handler is still in place, so the preview items that clients
        // currently see get their hide and destroy packets.
        clearCrateDroppedItemPreview();

        reloadConfig();
        saveDefaultConfig();
        // New handlers drop the old Crate and Pouch objects, including their reward queues and
        // hologram maps.
        crateHandler = new CrateHandler();
        pouchHandler = new PouchHandler();
        locationHandler = new LocationHandler();

        // Messages, settings and sounds are read again from the rebuilt file wrappers and config.
        setMessages();
        setDefaultConfig();
        setSounds();

        debug = (boolean) defaultConfig.get("Debug_Mode");

        lightningSilent = (boolean) defaultConfig.get("Lightning_silent");

        PyramidMysteryItemNames = MysteryItems.getStringList("Pyramid_Mystery_Item_Names");

        howFarShownPackets = getConfig().getInt("How_Far_Shown_Animation");
        generatePyramidMysteryItems();

        // Bundled files are copied only when the Crates or Pouches folder is missing;
        // registerCrateInfo then scans both folders.
        firstLoadCrates();
        firstLoadPouches();

        registerCrateInfo();

        // Must follow registerCrateInfo, which refills the CrateNames list that setIds walks.
        if ((boolean) defaultConfig.get("VirtualKeys_Enabled")) {
            setIds();
        }

        PluginCommand command = this.createPluginCommand((String) defaultConfig.get("main_command"));
        // Same command setup as in onEnable.
        if (command != null) {
            command.setUsage("/<command>").setDescription((String) defaultConfig.get("main_command") + " help");
            CommandMap commandMap = null;

            try {
                Field f = Bukkit.getServer().getClass().getDeclaredField("commandMap");
                f.setAccessible(true);

                commandMap = (CommandMap) f.get(Bukkit.getServer());

            } catch (Exception ex) {
                System.out.println(ex);
            }

            if (commandMap != null) {
                // Here the fallback prefix is the label of a fresh MCrateCommand rather than the
                // configured command name.
                commandMap.register(new MCrateCommand(this, handler).getLabel(), command);
            }

            command.setExecutor(new MCrateCommand(this, handler));
            command.setTabCompleter(new ConstructTabComplete());
        }

        // Same version parsing as in onEnable, for example 20 from 1.20.4-R0.1-SNAPSHOT.
        String version = null;
        try {
            version = Bukkit.getBukkitVersion().split("\\.")[1];
        } catch (Exception ex) {
        }

        if (version != null) {
            String digits = "";

            for (int i = 0; i < version.length(); i++) {
                String character = "" + version.charAt(i);
                if (character.equalsIgnoreCase("-")) {
                    break;
                }
                digits = digits + character;
            }
            BukkitVersion = Integer.valueOf(digits);
        } else {
            BukkitVersion = 8;
        }

        new ReflectionUtilities();

        // Same team setup as in onEnable, run five ticks later; this version dispatches the team
        // command form without checking the server version.
        new BukkitRunnable() {

            @Override
            public void run() {
                if (!Bukkit.getScoreboardManager().getMainScoreboard().getTeams().stream()
                        .anyMatch(team -> team.getName().equalsIgnoreCase("ACdontTouch"))) {

                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "team add ACdontTouch");
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                            "team modify ACdontTouch collisionRule never");

                }
                team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("ACdontTouch");
            }
        }.runTaskLater(this, 5L);

        // Only the key hologram timer was cancelled; the particle, preview, block, reward and
        // packet timers from onEnable keep running and read the replaced static handlers on their
        // next run.
        bukkitTask = Bukkit.getScheduler().runTaskTimer(this, () -> updateKeyHolograms(), 20L, 20L);

    }

    /**
     * PluginCommand's constructor that takes a name and a plugin is not public, so it is opened by
     * reflection; this is what lets the command name come from config. Any reflection failure is
     * printed and null is returned, and callers then skip command setup.
     */
    @Nullable
    private PluginCommand createPluginCommand(@Nonnull String name) {
        try {
            Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class,
                    Plugin.class);
            constructor.setAccessible(true);
            return constructor.newInstance(name, this);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes each player's positive key counts to virtualKeys.<uuid>.<crate> and saves; players
     * with nothing to save have their whole section removed. A count that fell to zero is not
     * written here, while the shutdown variant deletes such entries. The player collection is
     * copied first, so the loop walks a fixed snapshot.
     */
    public void updateKeyConfigInfo() {
        if (defaultConfig.containsKey("VirtualKeys_Enabled")) {
            if ((boolean) defaultConfig.get("VirtualKeys_Enabled")) {
                Collection<PlayerData> players = PlayerData.getPlayerManagerMap().values();
                List<PlayerData> clone = new ArrayList<>(players);
                clone.forEach(playerData -> {
                    if (playerData.hasKeysToSave()) {
                        for (String key : playerData.getKeyData().keySet()) {
                            if (playerData.getKeyAmount(key) > 0)
                                VirtualKeysConfig.set("virtualKeys." + playerData.getId().toString() + "." + key,
                                        playerData.getKeyAmount(key));
                        }
                    } else {
                        // Removing the UUID section clears every stored key of that player in one
                        // step.
                        VirtualKeysConfig.set("virtualKeys." + playerData.getId().toString(), null);
                    }
                });
                VirtualKeysConfig.save();
            }
        }
    }

    /**
     * Shutdown variant of the save: besides writing positive counts it sets each zero or negative
     * key to null, so that path disappears from the file before the save.
     */
    public void updateKeyConfigInfoForShutdown() {
        if (defaultConfig.containsKey("VirtualKeys_Enabled")) {
            if ((boolean) defaultConfig.get("VirtualKeys_Enabled")) {
                Collection<PlayerData> players = PlayerData.getPlayerManagerMap().values();
                List<PlayerData> clone = new ArrayList<>(players);
                clone.forEach(playerData -> {
                    if (!playerData.hasKeysToSave()) {
                        VirtualKeysConfig.set("virtualKeys." + playerData.getId().toString(), null);
                    } else {
                        for (String key : playerData.getKeyData().keySet()) {
                            if (playerData.getKeyAmount(key) > 0) {
                                VirtualKeysConfig.set("virtualKeys." + playerData.getId().toString() + "." + key,
                                        playerData.getKeyAmount(key));
                            } else {
                                VirtualKeysConfig.set("virtualKeys." + playerData.getId().toString() + "." + key,
                                        null);
                            }
                        }
                    }
                });
                VirtualKeysConfig.save();
            }
        }
    }

    /**
     * This will only set the needed messages from the messages config
     */

    public void setMessages() {
        // Recreates the messages file wrapper when it has been cleared, as reload does.
        if (Messages == null) {
            Messages = new FileHandler(this, "messages.yml", true, true);
        }
        // Blacklisted_Permissions is copied only when present; the other keys are put even when
        // missing and are then blanked by the loop at the end.
        if (Messages.isSet("Blacklisted_Permissions") || Messages.contains("Blacklisted_Permissions")) {
            messages.put("Blacklisted_Permissions", Messages.get().getString("Blacklisted_Permissions"));
        }
        messages.put("Player_Gets_MCrate_Message", Messages.get().getString("Player_Gets_MCrate_Message"));
        messages.put("Player_Executes_Crate_Command_Message", Messages.get().getString("Player_Executes_Crate_Command_Message"));
        messages.put("Player_Gets_Pouch_Message", Messages.get().getString("Player_Gets_Pouch_Message"));
        messages.put("alt_message", Messages.getString("alt_message"));
        messages.put("MonthlyCrate_Global_Limit_Message", Messages.getString("MonthlyCrate_Global_Limit_Message"));
        messages.put("MonthlyCrate_Global_Pouch_Limit_Message",
                Messages.getString("MonthlyCrate_Global_Pouch_Limit_Message"));
        messages.put("MonthlyCrate_Player_Limit_Message", Messages.getString("MonthlyCrate_Player_Limit_Message"));
        messages.put("Crate_Radius_Message", Messages.getString("Crate_Radius_Message"));
        messages.put("Crate_Placed_At_Wrong_Location", Messages.getString("Crate_Placed_At_Wrong_Location"));
        messages.put("Pouch_Placed_At_Wrong_Location", Messages.getString("Pouch_Placed_At_Wrong_Location"));
        messages.put("BlockedCommandMessage", Messages.getString("BlockedCommandMessage"));
        messages.put("Pouch_Radius_Message", Messages.getString("Pouch_Radius_Message"));
        messages.put("Reload_Message", Messages.getString("Reload_Message"));
        messages.put("No_Permission", Messages.getString("No_Permission"));
        messages.put("No_Key_To_Open_Crate", Messages.getString("No_Key_To_Open_Crate"));
        messages.put("Already_Opening_A_Crate", Messages.getString("Already_Opening_A_Crate"));
        messages.put("Player_Gets_Key_Message", Messages.getString("Player_Gets_Key_Message"));
        messagesList.put("Player_RightClick_Air", Messages.getStringList("Player_RightClick_Air"));
        messagesList.put("Help_Command", Messages.getStringList("Help_Command"));
        messagesList.put("Help_Command2", Messages.getStringList("Help_Command2"));
        messages.put("Max_Inventory_Reached_Message", Messages.getString("Max_Inventory_Reached_Message"));
        messages.put("Player_Gets_Virtualkey_Message", Messages.getString("Player_Gets_Virtualkey_Message"));
        messages.put("Gifted_Keys", Messages.getString("Gifted_Keys"));
        messages.put("Gifted_Keys_Received", Messages.getString("Gifted_Keys_Received"));
        messages.put("Gift_Keys_Only_Players", Messages.getString("Gift_Keys_Only_Players"));
        messages.put("Virtualkey_Withdraw", Messages.getString("Virtualkey_Withdraw"));
        messages.put("Not_Enough_Keys", Messages.getString("Not_Enough_Keys"));
        messages.put("Took_Too_Long_To_Reroll", Messages.getString("Took_Too_Long_To_Reroll"));
        messages.put("Crate_Is_Already_Being_Opened", Messages.getString("Crate_Is_Already_Being_Opened"));
        messages.put("No_Perm_Open_Crate", Messages.getString("No_Perm_Open_Crate"));
        messages.put("Virtual_Key_Balance", Messages.getString("Virtual_Key_Balance"));
        messages.put("Toggle_Messages_Message", Messages.getString("Toggle_Messages_Message"));
        messages.put("Incorrect_Arguments", Messages.getString("Incorrect_Arguments"));
        messages.put("Virtualkey_Gift_Failed", Messages.getString("Virtualkey_Gift_Failed"));
        messages.put("Not_Enough_Keys_Gift", Messages.getString("Not_Enough_Keys_Gift"));
        messages.put("Given_Virtualkeys", Messages.getString("Given_Virtualkeys"));
        messages.put("Virtualkeys_Set", Messages.getString("Virtualkeys_Set"));
        messages.put("No_VKeys_Found", Messages.getString("No_VKeys_Found"));
        messages.put("Look_Away_Wall", Messages.getString("Look_Away_Wall"));

        // Replacing the value of an existing key while iterating is not a structural change to the
        // HashMap, so this loop does not throw ConcurrentModificationException. Null texts become
        // empty strings, so callers can format them without null checks.
        for (String key : messages.keySet()) {
            if (messages.get(key) == null) {
                messages.put(key, "");
            }
        }
    }

    // Fills defaultConfig with each setting's value from the plugin config, or a built-in fallback when the setting is absent.
    public void setDefaultConfig() {
        // For example, with no Max_Players_Per_Animation in config.yml the stored value is the
        // Integer 50; numeric fallbacks written with D, like 10D, keep the Double type that the
        // getDouble branch produces.
        defaultConfig.put("Max_Players_Per_Animation", getConfig().contains("Max_Players_Per_Animation") ? getConfig().getInt("Max_Players_Per_Animation") : 50);
        defaultConfig.put("Round_Lightning", getConfig().contains("Round_Lightning") ? getConfig().getBoolean("Round_Lightning") : true);
        defaultConfig.put("Spinning_Lightning", getConfig().contains("Spinning_Lightning") ? getConfig().getBoolean("Spinning_Lightning") : true);
        defaultConfig.put("Lightning_silent", getConfig().contains("Lightning_silent") ? getConfig().getBoolean("Lightning_silent") : false);
        // The command name used for registration, descriptions and error hints; ac when unset.
        defaultConfig.put("main_command", getConfig().contains("main_command") ? getConfig().getString("main_command") : "ac");
        defaultConfig.put("alts_get_giveall", getConfig().contains("alts_get_giveall") ? getConfig().getBoolean("alts_get_giveall") : true);
        defaultConfig.put("MonthlyCrates_Player_Limit", getConfig().contains("MonthlyCrates_Player_Limit") ? getConfig().getInt("MonthlyCrates_Player_Limit") : 1);
        defaultConfig.put("MonthlyCrates_Global_Limit", getConfig().contains("MonthlyCrates_Global_Limit") ? getConfig().getInt("MonthlyCrates_Global_Limit") : 50);
        defaultConfig.put("MonthlyCrates_Global_Pouch_Limit", getConfig().contains("MonthlyCrates_Global_Pouch_Limit") ? getConfig().getInt("MonthlyCrates_Global_Pouch_Limit") : 50);
        // Stored as a Double because GetRadius casts it with (double), and that cast throws
        // ClassCastException if an Integer is stored instead.
        defaultConfig.put("Crate_Radius", getConfig().contains("Crate_Radius") ? getConfig().getDouble("Crate_Radius") : 10D);
        defaultConfig.put("Pouch_Radius", getConfig().contains("Pouch_Radius") ? getConfig().getDouble("Pouch_Radius") : 2D);
        defaultConfig.put("Display_Animation_Lenght", getConfig().contains("Display_Animation_Lenght") ? getConfig().getDouble("Display_Animation_Lenght") : 14D);
        defaultConfig.put("Display_Animation_Item_Change", getConfig().contains("Display_Animation_Item_Change") ? getConfig().getDouble("Display_Animation_Item_Change") : 3D);
        defaultConfig.put("Display_Animation_Water_Drops", getConfig().contains("Display_Animation_Water_Drops") ? getConfig().getBoolean("Display_Animation_Water_Drops") : true);
        defaultConfig.put("Display_Animation_Lava_Drops", getConfig().contains("Display_Animation_Lava_Drops") ? getConfig().getBoolean("Display_Animation_Lava_Drops") : false);
        defaultConfig.put("Display_Animation_Villager_Particle", getConfig().contains("Display_Animation_Villager_Particle") ? getConfig().getBoolean("Display_Animation_Villager_Particle") : true);
        defaultConfig.put("PouchEnding", getConfig().contains("PouchEnding") ? getConfig().getString("PouchEnding") : "Lightning");
        defaultConfig.put("Item_Change_Particle_Round", getConfig().contains("Item_Change_Particle_Round") ? getConfig().getString("Item_Change_Particle_Round") : "Instant_Spell");
        defaultConfig.put("Round_How_High", getConfig().contains("Round_How_High") ? getConfig().getDouble("Round_How_High") : 3D);
        defaultConfig.put("Round2_Animation_Lenght", getConfig().contains("Round2_Animation_Lenght") ? getConfig().getDouble("Round2_Animation_Lenght") : 12D);
        defaultConfig.put("Round2_Animation_Lightning", getConfig().contains("Round2_Animation_Lightning") ? getConfig().getBoolean("Round2_Animation_Lightning") : true);
        defaultConfig.put("Round2_Animation_Speed", getConfig().contains("Round2_Animation_Speed") ? getConfig().getDouble("Round2_Animation_Speed") : 3D);
        defaultConfig.put("Round_Animation_Speed", getConfig().contains("Round_Animation_Speed") ? getConfig().getDouble("Round_Animation_Speed") : 3D);
        defaultConfig.put("Round_Animation_Lenght", getConfig().contains("Round_Animation_Lenght") ? getConfig().getDouble("Round_Animation_Lenght") : 8D);
        defaultConfig.put("Pouch_Spiral_Effect", getConfig().contains("Pouch_Spiral_Effect") ? getConfig().getBoolean("Pouch_Spiral_Effect") : true);
        defaultConfig.put("Give_Command_Case_Sensitive", getConfig().contains("Give_Command_Case_Sensitive") ? getConfig().getBoolean("Give_Command_Case_Sensitive") : true);
        defaultConfig.put("Guaranteed_Rewards_Shown", getConfig().contains("Guaranteed_Rewards_Shown") ? getConfig().getBoolean("Guaranteed_Rewards_Shown") : false);
        defaultConfig.put("Adventure_Mode", getConfig().contains("Adventure_Mode") ? getConfig().getBoolean("Adventure_Mode") : false);
        defaultConfig.put("Cant_Open_Creative", getConfig().contains("Cant_Open_Creative") ? getConfig().getBoolean("Cant_Open_Creative") : false);
        defaultConfig.put("Debug_Mode", getConfig().contains("Debug_Mode") ? getConfig().getBoolean("Debug_Mode") : false);
        // Contraband timings are stored as doubles; 1.5 is the fallback speed and 2 the fallback
        // floating time.
        defaultConfig.put("Contraband_Floating_Item_Animation_Speed", getConfig().contains("Contraband_Floating_Item_Animation_Speed") ? getConfig().getDouble("Contraband_Floating_Item_Animation_Speed") : 1.5D);
        defaultConfig.put("Contraband_Floating_Items_Time", getConfig().contains("Contraband_Floating_Items_Time") ? getConfig().getDouble("Contraband_Floating_Items_Time") : 2D);
        defaultConfig.put("Contraband_Floating_Item_Spawn_Interval", getConfig().contains("Contraband_Floating_Item_Spawn_Interval") ? getConfig().getDouble("Contraband_Floating_Item_Spawn_Interval") : 0.65D);
        defaultConfig.put("Contraband_Floating_Item_Disappear_Interval", getConfig().contains("Contraband_Floating_Item_Disappear_Interval") ? getConfig().getDouble("Contraband_Floating_Item_Disappear_Interval") : 0.65D);
        defaultConfig.put("Contraband_Final_Items_Floating_Time", getConfig().contains("Contraband_Final_Items_Floating_Time") ? getConfig().getDouble("Contraband_Final_Items_Floating_Time") : 1.3D);
        defaultConfig.put("Contraband_Won_Items_Displayed_Time", getConfig().contains("Contraband_Won_Items_Displayed_Time") ? getConfig().getDouble("Contraband_Won_Items_Displayed_Time") : 10D);
        defaultConfig.put("Contraband_Height", getConfig().contains("Contraband_Height") ? getConfig().getDouble("Contraband_Height") : 2D);
        defaultConfig.put("Max_Inventory_Reached", getConfig().contains("Max_Inventory_Reached") ? getConfig().getBoolean("Max_Inventory_Reached") : false);
        defaultConfig.put("Cant_Open_Seeability_Is_All", getConfig().contains("Cant_Open_Seeability_Is_All") ? getConfig().getBoolean("Cant_Open_Seeability_Is_All") : true);
        defaultConfig.put("Must_Hold_Key_In_Hand", getConfig().contains("Must_Hold_Key_In_Hand") ? getConfig().getBoolean("Must_Hold_Key_In_Hand") : false);
        defaultConfig.put("Cant_Drop_Key", getConfig().contains("Cant_Drop_Key") ? getConfig().getBoolean("Cant_Drop_Key") : false);
        defaultConfig.put("Give_As_Virtualkey_If_Inventory_Full", getConfig().contains("Give_As_Virtualkey_If_Inventory_Full") ? getConfig().getBoolean("Give_As_Virtualkey_If_Inventory_Full") : true);
        // Defaults to true, so virtual key loading and saving are on unless the config turns them
        // off.
        defaultConfig.put("VirtualKeys_Enabled", (getConfig().contains("VirtualKeys_Enabled") ? getConfig().getBoolean("VirtualKeys_Enabled") : true));
        defaultConfig.put("PhysicalKeys_Enabled", (getConfig().contains("PhysicalKeys_Enabled") ? getConfig().getBoolean("PhysicalKeys_Enabled") : true));
    }

    /**
     * For each sound event the list of sounds goes into sounds and the matching _Volume and _Pitch
     * numbers go into soundsVolumes, all under the same dotted path as in sounds.yml.
     */
    public void setSounds() {
        // The hearing distance is stored only when the file sets it, unlike the per-event values
        // below, which are stored either way.
        if(SoundConfig.isSet("Sound_Hearing_Distance")) {
            soundsVolumes.put("Sound_Hearing_Distance", SoundConfig.getInt("Sound_Hearing_Distance"));
        }

        // ROUND CRATE Animation
        sounds.put("Round_Animation_Sounds.On_Crate_Place", SoundConfig.getStringList("Round_Animation_Sounds.On_Crate_Place"));
        // For instance, Round_Animation_Sounds.On_Crate_Place_Volume is read from sounds.yml and
        // stored under that same string.
        soundsVolumes.put("Round_Animation_Sounds.On_Crate_Place_Volume", SoundConfig.getInt("Round_Animation_Sounds.On_Crate_Place_Volume"));
        soundsVolumes.put("Round_Animation_Sounds.On_Crate_Place_Pitch", SoundConfig.getInt("Round_Animation_Sounds.On_Crate_Place_Pitch"));

        sounds.put("Round_Animation_Sounds.While_Spinning", SoundConfig.getStringList("Round_Animation_Sounds.While_Spinning"));
        soundsVolumes.put("Round_Animation_Sounds.While_Spinning_Volume", SoundConfig.getInt("Round_Animation_Sounds.While_Spinning_Volume"));
        soundsVolumes.put("Round_Animation_Sounds.While_Spinning_Pitch", SoundConfig.getInt("Round_Animation_Sounds.While_Spinning_Pitch"));

        sounds.put("Round_Animation_Sounds.On_Lightning_Strike", SoundConfig.getStringList("Round_Animation_Sounds.On_Lightning_Strike"));
        soundsVolumes.put("Round_Animation_Sounds.On_Lightning_Strike_Volume", SoundConfig.getInt("Round_Animation_Sounds.On_Lightning_Strike_Volume"));
        soundsVolumes.put("Round_Animation_Sounds.On_Lightning_Strike_Pitch", SoundConfig.getInt("Round_Animation_Sounds.On_Lightning_Strike_Pitch"));

        sounds.put("Round_Animation_Sounds.On_Item_Change", SoundConfig.getStringList("Round_Animation_Sounds.On_Item_Change"));
        soundsVolumes.put("Round_Animation_Sounds.On_Item_Change_Volume", SoundConfig.getInt("Round_Animation_Sounds.On_Item_Change_Volume"));
        soundsVolumes.put("Round_Animation_Sounds.On_Item_Change_Pitch", SoundConfig.getInt("Round_Animation_Sounds.On_Item_Change_Pitch"));

        sounds.put("Round_Animation_Sounds.On_Spinning_Stop", SoundConfig.getStringList("Round_Animation_Sounds.On_Spinning_Stop"));
        soundsVolumes.put("Round_Animation_Sounds.On_Spinning_Stop_Volume", SoundConfig.getInt("Round_Animation_Sounds.On_Spinning_Stop_Volume"));
        soundsVolumes.put("Round_Animation_Sounds.On_Spinning_Stop_Pitch", SoundConfig.getInt("Round_Animation_Sounds.On_Spinning_Stop_Pitch"));

        sounds.put("Round_Animation_Sounds.On_Crate_Disappear", SoundConfig.getStringList("Round_Animation_Sounds.On_Crate_Disappear"));
        soundsVolumes.put("Round_Animation_Sounds.On_Crate_Disappear_Volume", SoundConfig.getInt("Round_Animation_Sounds.On_Crate_Disappear_Volume"));
        soundsVolumes.put("Round_Animation_Sounds.On_Crate_Disappear_Pitch", SoundConfig.getInt("Round_Animation_Sounds.On_Crate_Disappear_Pitch"));

        // Display Crate Animation
        sounds.put("Display_Animation_Sounds.On_Crate_Place", SoundConfig.getStringList("Display_Animation_Sounds.On_Crate_Place"));
        soundsVolumes.put("Display_Animation_Sounds.On_Crate_Place_Volume", SoundConfig.getInt("Display_Animation_Sounds.On_Crate_Place_Volume"));
        soundsVolumes.put("Display_Animation_Sounds.On_Crate_Place_Pitch", SoundConfig.getInt("Display_Animation_Sounds.On_Crate_Place_Pitch"));

        sounds.put("Display_Animation_Sounds.On_Item_Change", SoundConfig.getStringList("Display_Animation_Sounds.On_Item_Change"));
        soundsVolumes.put("Display_Animation_Sounds.On_Item_Change_Volume", SoundConfig.getInt("Display_Animation_Sounds.On_Item_Change_Volume"));
        soundsVolumes.put("Display_Animation_Sounds.On_Item_Change_Pitch", SoundConfig.getInt("Display_Animation_Sounds.On_Item_Change_Pitch"));

        sounds.put("Display_Animation_Sounds.On_Spinning_Stop", SoundConfig.getStringList("Display_Animation_Sounds.On_Spinning_Stop"));
        soundsVolumes.put("Display_Animation_Sounds.On_Spinning_Stop_Volume", SoundConfig.getInt("Display_Animation_Sounds.On_Spinning_Stop_Volume"));
        soundsVolumes.put("Display_Animation_Sounds.On_Spinning_Stop_Pitch", SoundConfig.getInt("Display_Animation_Sounds.On_Spinning_Stop_Pitch"));

        sounds.put("Display_Animation_Sounds.On_Crate_Disappear", SoundConfig.getStringList("Display_Animation_Sounds.On_Crate_Disappear"));
        soundsVolumes.put("Display_Animation_Sounds.On_Crate_Disappear_Volume", SoundConfig.getInt("Display_Animation_Sounds.On_Crate_Disappear_Volume"));
        soundsVolumes.put("Display_Animation_Sounds.On_Crate_Disappear_Pitch", SoundConfig.getInt("Display_Animation_Sounds.On_Crate_Disappear_Pitch"));

        // Pyramid Crate Animation
        sounds.put("Pyramid_Animation_Sounds.On_Crate_Place", SoundConfig.getStringList("Pyramid_Animation_Sounds.On_Crate_Place"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Crate_Place_Volume", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Crate_Place_Volume"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Crate_Place_Pitch", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Crate_Place_Pitch"));

        sounds.put("Pyramid_Animation_Sounds.On_Lightning_Strike", SoundConfig.getStringList("Pyramid_Animation_Sounds.On_Lightning_Strike"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Lightning_Strike_Volume", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Lightning_Strike_Volume"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Lightning_Strike_Pitch", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Lightning_Strike_Pitch"));

        sounds.put("Pyramid_Animation_Sounds.On_Flying_Stop", SoundConfig.getStringList("Pyramid_Animation_Sounds.On_Flying_Stop"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Flying_Stop_Volume", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Flying_Stop_Volume"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Flying_Stop_Pitch", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Flying_Stop_Pitch"));

        sounds.put("Pyramid_Animation_Sounds.On_Crate_Disappear", SoundConfig.getStringList("Pyramid_Animation_Sounds.On_Crate_Disappear"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Crate_Disappear_Volume", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Crate_Disappear_Volume"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Crate_Disappear_Pitch", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Crate_Disappear_Pitch"));

        // Round2 Crate Animation
        sounds.put("Round2_Animation_Sounds.On_Crate_Place", SoundConfig.getStringList("Round2_Animation_Sounds.On_Crate_Place"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Crate_Place_Volume", SoundConfig.getInt("Round2_Animation_Sounds.On_Crate_Place_Volume"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Crate_Place_Pitch", SoundConfig.getInt("Round2_Animation_Sounds.On_Crate_Place_Pitch"));

        sounds.put("Round2_Animation_Sounds.While_Spinning", SoundConfig.getStringList("Round2_Animation_Sounds.While_Spinning"));
        soundsVolumes.put("Round2_Animation_Sounds.While_Spinning_Volume", SoundConfig.getInt("Round2_Animation_Sounds.While_Spinning_Volume"));
        soundsVolumes.put("Round2_Animation_Sounds.While_Spinning_Pitch", SoundConfig.getInt("Round2_Animation_Sounds.While_Spinning_Pitch"));

        sounds.put("Round2_Animation_Sounds.On_Lightning_Strike", SoundConfig.getStringList("Round2_Animation_Sounds.On_Lightning_Strike"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Lightning_Strike_Volume", SoundConfig.getInt("Round2_Animation_Sounds.On_Lightning_Strike_Volume"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Lightning_Strike_Pitch", SoundConfig.getInt("Round2_Animation_Sounds.On_Lightning_Strike_Pitch"));

        sounds.put("Round2_Animation_Sounds.On_Spinning_Stop", SoundConfig.getStringList("Round2_Animation_Sounds.On_Spinning_Stop"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Spinning_Stop_Volume", SoundConfig.getInt("Round2_Animation_Sounds.On_Spinning_Stop_Volume"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Spinning_Stop_Pitch", SoundConfig.getInt("Round2_Animation_Sounds.On_Spinning_Stop_Pitch"));

        sounds.put("Round2_Animation_Sounds.On_Crate_Disappear", SoundConfig.getStringList("Round2_Animation_Sounds.On_Crate_Disappear"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Crate_Disappear_Volume", SoundConfig.getInt("Round2_Animation_Sounds.On_Crate_Disappear_Volume"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Crate_Disappear_Pitch", SoundConfig.getInt("Round2_Animation_Sounds.On_Crate_Disappear_Pitch"));

        // Pouch Animation Sounds
        sounds.put("Pouch_Sounds.On_Pouch_Place", SoundConfig.getStringList("Pouch_Sounds.On_Pouch_Place"));
        soundsVolumes.put("Pouch_Sounds.On_Pouch_Place_Volume", SoundConfig.getInt("Pouch_Sounds.On_Pouch_Place_Volume"));
        soundsVolumes.put("Pouch_Sounds.On_Pouch_Place_Pitch", SoundConfig.getInt("Pouch_Sounds.On_Pouch_Place_Pitch"));

        sounds.put("Pouch_Sounds.On_Lightning_Strike", SoundConfig.getStringList("Pouch_Sounds.On_Lightning_Strike"));
        soundsVolumes.put("Pouch_Sounds.On_Lightning_Strike_Volume", SoundConfig.getInt("Pouch_Sounds.On_Lightning_Strike_Volume"));
        soundsVolumes.put("Pouch_Sounds.On_Lightning_Strike_Pitch", SoundConfig.getInt("Pouch_Sounds.On_Lightning_Strike_Pitch"));

        sounds.put("Pouch_Sounds.On_Pouch_Disappear", SoundConfig.getStringList("Pouch_Sounds.On_Pouch_Disappear"));
        soundsVolumes.put("Pouch_Sounds.On_Pouch_Disappear_Volume", SoundConfig.getInt("Pouch_Sounds.On_Pouch_Disappear_Volume"));
        soundsVolumes.put("Pouch_Sounds.On_Pouch_Disappear_Pitch", SoundConfig.getInt("Pouch_Sounds.On_Pouch_Disappear_Pitch"));

        // Cosmic Animation Sounds
        sounds.put("Cosmic_Animation_Sounds.While_Breaking", SoundConfig.getStringList("Cosmic_Animation_Sounds.While_Breaking"));
        soundsVolumes.put("Cosmic_Animation_Sounds.While_Breaking_Volume", SoundConfig.getInt("Cosmic_Animation_Sounds.While_Breaking_Volume"));
        soundsVolumes.put("Cosmic_Animation_Sounds.While_Breaking_Pitch", SoundConfig.getInt("Cosmic_Animation_Sounds.While_Breaking_Pitch"));

        sounds.put("Cosmic_Animation_Sounds.Giant_Chest_Appears", SoundConfig.getStringList("Cosmic_Animation_Sounds.Giant_Chest_Appears"));
        soundsVolumes.put("Cosmic_Animation_Sounds.Giant_Chest_Appears_Volume", SoundConfig.getInt("Cosmic_Animation_Sounds.Giant_Chest_Appears_Volume"));
        soundsVolumes.put("Cosmic_Animation_Sounds.Giant_Chest_Appears_Pitch", SoundConfig.getInt("Cosmic_Animation_Sounds.Giant_Chest_Appears_Pitch"));

        sounds.put("Cosmic_Animation_Sounds.While_Giant_Chest_Spinning", SoundConfig.getStringList("Cosmic_Animation_Sounds.While_Giant_Chest_Spinning"));
        soundsVolumes.put("Cosmic_Animation_Sounds.While_Giant_Chest_Spinning_Volume", SoundConfig.getInt("Cosmic_Animation_Sounds.While_Giant_Chest_Spinning_Volume"));
        soundsVolumes.put("Cosmic_Animation_Sounds.While_Giant_Chest_Spinning_Pitch", SoundConfig.getInt("Cosmic_Animation_Sounds.While_Giant_Chest_Spinning_Pitch"));

        sounds.put("Cosmic_Animation_Sounds.While_Individual_Rewards_Fly", SoundConfig.getStringList("Cosmic_Animation_Sounds.While_Individual_Rewards_Fly"));
        soundsVolumes.put("Cosmic_Animation_Sounds.While_Individual_Rewards_Fly_Volume", SoundConfig.getInt("Cosmic_Animation_Sounds.While_Individual_Rewards_Fly_Volume"));
        soundsVolumes.put("Cosmic_Animation_Sounds.While_Individual_Rewards_Fly_Pitch", SoundConfig.getInt("Cosmic_Animation_Sounds.While_Individual_Rewards_Fly_Pitch"));

        sounds.put("Cosmic_Animation_Sounds.On_Crate_Disappear", SoundConfig.getStringList("Cosmic_Animation_Sounds.On_Crate_Disappear"));
        soundsVolumes.put("Cosmic_Animation_Sounds.On_Crate_Disappear_Volume", SoundConfig.getInt("Cosmic_Animation_Sounds.On_Crate_Disappear_Volume"));
        soundsVolumes.put("Cosmic_Animation_Sounds.On_Crate_Disappear_Pitch", SoundConfig.getInt("Cosmic_Animation_Sounds.On_Crate_Disappear_Pitch"));

        // No Animation Sounds
        sounds.put("No_Animation_Sounds.On_Crate_Open", SoundConfig.getStringList("No_Animation_Sounds.On_Crate_Open"));
        soundsVolumes.put("No_Animation_Sounds.On_Crate_Open_Volume", SoundConfig.getInt("No_Animation_Sounds.On_Crate_Open_Volume"));
        soundsVolumes.put("No_Animation_Sounds.On_Crate_Open_Pitch", SoundConfig.getInt("No_Animation_Sounds.On_Crate_Open_Pitch"));

        // Contraband Animation Sounds
        sounds.put("Contraband_Animation_Sounds.On_Crate_Place", SoundConfig.getStringList("Contraband_Animation_Sounds.On_Crate_Place"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Crate_Place_Volume", SoundConfig.getInt("Contraband_Animation_Sounds.On_Crate_Place_Volume"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Crate_Place_Pitch", SoundConfig.getInt("Contraband_Animation_Sounds.On_Crate_Place_Pitch"));

        sounds.put("Contraband_Animation_Sounds.On_Item_Reveal", SoundConfig.getStringList("Contraband_Animation_Sounds.On_Item_Reveal"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Item_Reveal_Volume", SoundConfig.getInt("Contraband_Animation_Sounds.On_Item_Reveal_Volume"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Item_Reveal_Pitch", SoundConfig.getInt("Contraband_Animation_Sounds.On_Item_Reveal_Pitch"));

        sounds.put("Contraband_Animation_Sounds.On_Item_Disappear", SoundConfig.getStringList("Contraband_Animation_Sounds.On_Item_Disappear"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Item_Disappear_Volume", SoundConfig.getInt("Contraband_Animation_Sounds.On_Item_Disappear_Volume"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Item_Disappear_Pitch", SoundConfig.getInt("Contraband_Animation_Sounds.On_Item_Disappear_Pitch"));

        sounds.put("Contraband_Animation_Sounds.On_Final_Items_Reveal", SoundConfig.getStringList("Contraband_Animation_Sounds.On_Final_Items_Reveal"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Final_Items_Reveal_Volume", SoundConfig.getInt("Contraband_Animation_Sounds.On_Final_Items_Reveal_Volume"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Final_Items_Reveal_Pitch", SoundConfig.getInt("Contraband_Animation_Sounds.On_Final_Items_Reveal_Pitch"));

        sounds.put("Contraband_Animation_Sounds.While_Final_Items_Spinning", SoundConfig.getStringList("Contraband_Animation_Sounds.While_Final_Items_Spinning"));
        soundsVolumes.put("Contraband_Animation_Sounds.While_Final_Items_Spinning_Volume", SoundConfig.getInt("Contraband_Animation_Sounds.While_Final_Items_Spinning_Volume"));
        soundsVolumes.put("Contraband_Animation_Sounds.While_Final_Items_Spinning_Pitch", SoundConfig.getInt("Contraband_Animation_Sounds.While_Final_Items_Spinning_Pitch"));

        sounds.put("Contraband_Animation_Sounds.On_Crate_Disappear", SoundConfig.getStringList("Contraband_Animation_Sounds.On_Crate_Disappear"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Crate_Disappear_Volume", SoundConfig.getInt("Contraband_Animation_Sounds.On_Crate_Disappear_Volume"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Crate_Disappear_Pitch", SoundConfig.getInt("Contraband_Animation_Sounds.On_Crate_Disappear_Pitch"));

    }

    /**
     * True once this plugin instance has registered its PlaceholderAPI expansion.
     */
    public boolean isUsingPlaceholderAPI(){
        return placeHolderAPIHandler != null;
    }

    /**
     * Writes each bundled crate and pouch file under the Crates and Pouches folders through
     * FileHandler, then converts legacy crate and pouch definitions.
     */
    public void firstLoadFiles() {
        // This list also names RoundCrateParticles, which firstLoadCrates does not copy.
        for(String name : new String[]{"DisplayCrate", "PyramidCrate", "RoundCrate",
                "Round2Crate", "CosmicCrate", "ContrabandCrate", "InstantCrate", "RoundCrateParticles", "AirStrike", "Breakout", "Knight", "MeteorShower", "Minion", "Quick", "Reveal", "Split", "YinYang"  }){
            FileHandler fileHandler = new FileHandler(this, name + ".yml", "Crates/", true, true,false);

            fileHandler.saveDefaults();
        }

        for(String name : new String[]{"MoneyPouch", "DiamondPouch", "ExpPouch"}){
            FileHandler fileHandler = new FileHandler(this, name + ".yml", "Pouches/", true, true,false);
            fileHandler.saveDefaults();
        }
        convertConfigToUpdatedFile();
        convertPouchesToUpdatedFile();

    }

    /**
     * Copies the bundled crate files only on first run, judged by whether a Crates folder exists;
     * once that folder exists, deleted default crates are not restored. Legacy crates are
     * converted right after the copy.
     */
    public void firstLoadCrates() {
        // The data folder exists at this point because saveDefaultConfig has already run in
        // onEnable or reload, so listFiles returns an array.
        File[] files = getDataFolder().listFiles();
        for (File file : files) {
            // Compared ignoring case, and a file named Crates counts as well as a folder.
            if(file.getName().equalsIgnoreCase("Crates")){
                return;
            }
        }
        // With replace set to false, saveResource keeps any file already at that path.
        saveResource("Crates/DisplayCrate.yml", false);

        saveResource("Crates/PyramidCrate.yml", false);

        saveResource("Crates/RoundCrate.yml", false);

        saveResource("Crates/Round2Crate.yml", false);

        saveResource("Crates/CosmicCrate.yml", false);

        saveResource("Crates/ContrabandCrate.yml", false);

        saveResource("Crates/InstantCrate.yml", false);

        saveResource("Crates/AirStrike.yml", false);

        saveResource("Crates/Breakout.yml", false);

        saveResource("Crates/Knight.yml", false);

        saveResource("Crates/MeteorShower.yml", false);

        saveResource("Crates/Minion.yml", false);

        saveResource("Crates/Quick.yml", false);

        saveResource("Crates/Reveal.yml", false);

        saveResource("Crates/Split.yml", false);

        saveResource("Crates/YinYang.yml", false);

        // Conversion runs only on this first-run path, right after the bundled crates are in
        // place.
        convertConfigToUpdatedFile();
    }

	/**
	 * Same first-run rule as firstLoadCrates, for the Pouches folder; legacy pouch conversion
	 * happens only in that case.
	 */
	public void firstLoadPouches() {
		boolean found = false;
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
	
	/**
	 * Loads every crate and pouch file into the handlers and name maps, then reads locations.yml
	 * to attach placed crate positions. Location entries whose crate is not loaded are removed
	 * from the file; entries whose world cannot be loaded are kept in the file but skipped.
	 */
	public static void registerCrateInfo() {
		// Each file in Crates becomes a crate named after the file without .yml, for example
		// RoundCrate.yml becomes RoundCrate.
		for (File crateFile : (new File(MonthlyCrate.getInstance().getDataFolder() + "/Crates")).listFiles()) {
			SimpleConfig config = new SimpleConfig("Crates/" + crateFile.getName(), false, false);
			// A file without an Animation value is reported in Errors and left out of every crate
			// collection.
			if(!config.contains("Animation")) {
				MonthlyCrate.Errors.add("The file'" + crateFile.getName() + "' in the Crates folder doesn't contain the Animation value and thus has been ");
			} else {
				MonthlyCrate.CrateNames.add(crateFile.getName().replace(".yml", ""));
				// The Crate is built from the file's SimpleConfig and its item is then stored as
				// the template in Crates.
				Crate loadedCrate = new Crate(crateFile.getName().replace(".yml", ""), config, instance);
				getCratesHandler().addCrate(loadedCrate);
				MonthlyCrate.Crates.put(crateFile.getName().replace(".yml", ""), loadedCrate.getCrateItem().getItem());
			}
		}		
		// Every file in Pouches is registered; no required key is checked.
		for(File pouchFile : (new File(MonthlyCrate.getInstance().getDataFolder() + "/Pouches").listFiles())) {
			MonthlyCrate.PouchNames.add(pouchFile.getName().replace(".yml", ""));
			
			
			// Pouch configs are opened by a relative path such as Pouches/MoneyPouch.yml, as crate
			// configs are.
			Pouch pouch = new Pouch(pouchFile.getName().replace(".yml", ""), new SimpleConfig("Pouches/" + pouchFile.getName(), false, false), instance);
			getPouchHandler().addPouch(pouch);
			MonthlyCrate.Pouches.put(pouchFile.getName().replace(".yml", ""), pouch.getPouch().getItem());
		}

		// Works on a copy, so entries can be collected for removal while looping.
		List<String> locations = new ArrayList<String>(LocationConfig.getStringList("locations"));
		List<String> removeLocation = new ArrayList<String>();
		// For example, x=10,y=64,z=-3,world=world,crate=RoundCrate places RoundCrate at 10, 64, -3
		// in the world named world.
		for(String s : locations) {
	
			double x = 0;
			double y = 0;
			double z = 0;
			String worldName = null;
			String crateName = null;
			
			// Each entry is a comma separated list of key=value pairs
			for(String part : s.split(",")) {
				// A part without "=" would make keyValue[1] throw; unknown keys are ignored and
				// missing coordinates stay 0.
				String[] keyValue = part.split("=");
				// Keys are matched case-sensitively, so X=10 counts as an unknown key and x stays
				// 0.
				switch (keyValue[0]) {
				case "x":
					x = Double.parseDouble(keyValue[1]);
					break;
				case "y":
					y = Double.parseDouble(keyValue[1]);
					break;
				case "z":
					z = Double.parseDouble(keyValue[1]);
					break;
				case "world":
					worldName = keyValue[1];
					break;
				case "crate":
					crateName = keyValue[1];
					break;
				}
				
			}
			
		
			// An entry naming a crate that was not loaded, for example one whose file lacks
			// Animation, is queued for removal from the file.
			Crate crate = getCratesHandler().getCrate(crateName);
			if(crate == null) {
				removeLocation.add(s);
				continue;
			}
			
			// Only worlds already loaded count at first.
			boolean worldExists = false;
			for(World w : Bukkit.getWorlds()) {
				if(w.getName().equals(worldName)) {
					worldExists = true;
				}
			}
			if(worldExists == false) {
				// createWorld loads the world from disk or generates it; a failure is swallowed
				// and the loaded-world check is repeated.
				try { 
					MonthlyCrate.getInstance().getServer().createWorld(new WorldCreator(worldName)); 
					for(World w : Bukkit.getWorlds()) {
						if(w.getName().equals(worldName)) {
							worldExists = true;
						}
					}
				} catch (Exception e) {
					
				}
				// When the world still is not loaded, a warning is logged and the entry is skipped
				// but stays in the file.
				if(worldExists == false) {
					getInstance().getLogger().warning("Crate World was not found (" + worldName + ")");
					continue;
				}
			}

			
			// Bukkit.getWorld returns the world that was just confirmed or loaded.
			Location crateLoc = new Location(Bukkit.getWorld(worldName), x, y, z);
			
			
			// Adds the position to the crate's placed list, which the hologram, particle and
			// preview timers walk.
			crate.getPlacedLocations().add(crateLoc);
			// The location handler also keeps the raw entry string.
			LocationConfigInfo info = new LocationConfigInfo(s);
			getLocationHandler().addLocation(info);
			
		}
		// Only entries for crates that are not loaded are dropped; the list is written back and
		// saved on every load.
		locations.removeAll(removeLocation);
		LocationConfig.set("locations", locations);
		LocationConfig.save();
	}
	
	/**
	 * Loads stored virtual key counts into PlayerData for each UUID section under virtualKeys,
	 * limited to the crate names currently registered, and removes zero counts from the file
	 * before saving.
	 */
	public void setIds() {
		
		List<String> playerIDs = new ArrayList<String>();
		

		// Returns without saving when the file has no virtualKeys section.
		if(!VirtualKeysConfig.isSet("virtualKeys") && !VirtualKeysConfig.contains("virtualKeys")) {
			return;
		}
		for(String stringUUID : VirtualKeysConfig.getConfigurationSection("virtualKeys").getKeys(false)) {
			// Collection stops at the first key that contains a dot.
			if(stringUUID.contains(".")) {
				break;
			}
			playerIDs.add(stringUUID);
		}
		
		for(String uuid : playerIDs) {
			// UUID.fromString throws IllegalArgumentException for a section name that is not a
			// UUID.
			PlayerData playerData = PlayerData.get(this, UUID.fromString(uuid));
			

			// Counts for crates not in CrateNames are left in the file untouched.
			for(String crateType : MonthlyCrate.CrateNames) {
				if(VirtualKeysConfig.getConfigurationSection("virtualKeys." + uuid).getKeys(false).contains(crateType)) {
					int configKeyAmount = VirtualKeysConfig.getInt("virtualKeys." + uuid + "." + crateType);
					// A stored zero is deleted from the file instead of being loaded.
					if(configKeyAmount == 0) {
						VirtualKeysConfig.set("virtualKeys." + uuid + "." + crateType, null);
					} else {
						playerData.setKeyAmount(crateType, configKeyAmount);
					}
				}
			}
		}
		// Saves even when nothing changed.
		VirtualKeysConfig.save();
	}

	
	
	/**
	 * Looks in the plugins folder for a folder named AdvancedMonthlyCrates, ignoring case, and
	 * inside it for pouches.yml; the labelled break leaves both loops at the first matching
	 * folder, whether or not the file was found there.
	 */
	public void setPouchFile() {
		File file = null;
		root: for (File folder : MonthlyCrate.getInstance().getDataFolder().getParentFile().listFiles()) {
			if (folder.getName().equalsIgnoreCase("AdvancedMonthlyCrates")) {
				for(File child : folder.listFiles()) {
					if(child.getName().equalsIgnoreCase("pouches.yml")) {
						file = child;
						break root;
					}
				}
				break root;
			}
		}
		
		// PouchConfig keeps its current value when no legacy file exists.
		if(file == null) return;
		
		PouchConfig = new FileHandler(this, file, true, true);
	}

	/**
	 * Splits a legacy config.yml, which holds its crates under Crates, into one file per crate in
	 * the Crates folder, renaming keys on the way: Item becomes Material, Enchanted on prizes
	 * becomes Glow, and OnlyPlacable becomes OnlyPlaceable. Guaranteed prizes are folded into
	 * Prizes with Chance 0 and GuaranteedReward true.
	 */
	public void convertConfigToUpdatedFile() {
		
		File configFile = null;
		// Searches the same legacy folder as setPouchFile and stops at the first folder whose name
		// matches.
		for (File folder : MonthlyCrate.getInstance().getDataFolder().getParentFile().listFiles()) {
			if (folder.getName().equalsIgnoreCase("AdvancedMonthlyCrates")) {
				for (File file : folder.listFiles()) {
					if (file.getName().equalsIgnoreCase("config.yml")) {
						configFile = file;
						break;
					}
				}
				break;
			}
		}
		// Without a legacy config there is nothing to convert.
		if (configFile == null)
			return;
		
		
		SimpleConfig config = new SimpleConfig(configFile); //old config file
		
		
		List<String> crates = new ArrayList<String>();
		
		
		
		if (config.contains("Crates") && config.getConfigurationSection("Crates") != null && config.getConfigurationSection("Crates").getKeys(false) != null) {
			Set<String> set = config.getConfigurationSection("Crates").getKeys(false);
			for (String s : set) {
				// Key collection stops at the first key containing a dot; the prize lists below
				// use the same rule.
				if (s.contains("."))
					break;
				crates.add(s);
			}
		}
		
		for (String cn : crates) {
			List<String> crateNames = new LinkedList<String>(Arrays.asList("ContrabandCrate", "CosmicCrate", "DisplayCrate", "InstantCrate", "PyramidCrate", "Round2Crate", "RoundCrate", "AirStrike", "Breakout", "Knight", "MeteorShower", "Minion", "Quick", "Reveal", "Split", "YinYang"));
			
			System.out.println("Converting crate " + cn + " from AdvancedMonthlyCrates folder to AdvancedCrates/Crates folder");
			
			// A legacy crate that has a bundled crate's name is skipped, with a message, so the
			// bundled file is left as it is.
			if (crateNames.contains(cn)) {
				System.out.println("Conversion of crate " + cn + " cancelled as a crate with that name already exists.");
				continue;
			}
			
			// Prize names under Prizes, collected with the same dot rule.
			List<String> prizes = new ArrayList<String>();
			{
				Set<String> set = config.getConfigurationSection("Crates." + cn + ".Prizes").getKeys(false);
				for (String s : set) {
					if (s.contains("."))
						break;
					prizes.add(s);
				}
			}
			
			// BestPrizes and GuaranteedPrizes are optional and are read only when set.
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
			
			
			// The target file path is Crates/ followed by the crate name and .yml.
			SimpleConfig newConfig = new SimpleConfig("Crates/" + cn + ".yml", false, false);
			
			// Crate-level fields are copied only when present; Item is written under the new
			// Material key.
			if (config.isSet("Crates." + cn + ".Animation"))
				newConfig.set("Animation", config.getString("Crates." + cn + ".Animation"));
			if (config.isSet("Crates." + cn + ".Item"))
				newConfig.set("Material", config.getString("Crates." + cn + ".Item"));
			if (config.isSet("Crates." + cn + ".DisplayStand"))
				newConfig.set("DisplayStand", config.getString("Crates." + cn + ".DisplayStand"));
			if (config.isSet("Crates." + cn + ".OnlyPlacable")) {
				// The misspelled key is cleared before the corrected one is written.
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
				// Prize fields are copied only when set, with Item written as Material.
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".Item"))
					newConfig.set("Prizes." + n + ".Material", config.getString("Crates." + cn + ".Prizes." + n + ".Item"));
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".Base64Texture"))
					newConfig.set("Prizes." + n + ".Base64Texture", config.getString("Crates." + cn + ".Prizes." + n + ".Base64Texture"));
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".CustomModelData"))
					newConfig.set("Prizes." + n + ".CustomModelData", config.getInt("Crates." + cn + ".Prizes." + n + ".CustomModelData"));
				// Enchanted is carried over under the new Glow key.
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".Enchanted"))
					newConfig.set("Prizes." + n + ".Glow", config.getBoolean("Crates." + cn + ".Prizes." + n + ".Enchanted"));
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".Name"))
					newConfig.set("Prizes." + n + ".Name", config.getString("Crates." + cn + ".Prizes." + n + ".Name"));
				// Each converted prize gets empty Enchantments, Lores and NBTtags lists and
				// GiveConfiguratedItem false, whether or not the old entry had them.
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
				// Random number bounds are copied as longs.
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".RandomNumberMin"))
					newConfig.set("Prizes." + n + ".RandomNumberMin", config.getLong("Crates." + cn + ".Prizes." + n + ".RandomNumberMin"));
				if (config.isSet("Crates." + cn + ".Prizes." + n + ".RandomNumberMax"))
					newConfig.set("Prizes." + n + ".RandomNumberMax", config.getLong("Crates." + cn + ".Prizes." + n + ".RandomNumberMax"));
				
				// A prize without Commands gets an empty list instead.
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
			
			// Best prizes get the same mapping, written under BestPrizes.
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
			
			// Guaranteed prizes are written into Prizes under their own key, so one that shares a
			// key with a regular prize writes into that same entry.
			for (String n : gprizes) {
				// Missing fields get defaults here: Material Stone and a colour-coded Guaranteed
				// Reward name.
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
				// Chance is set to 0 and GuaranteedReward to true whatever the old entry held.
				newConfig.set("Prizes." + n + ".Chance", 0);
				
				newConfig.set("Prizes." + n + ".GuaranteedReward", true);
			}
			
			
			// Each converted crate is saved as soon as it is built.
			newConfig.saveConfig();
			
		}
		
	}
	

	/**
	 * Refills both message maps through setMessages when this map is empty, for example when it is
	 * read after a reset and before setMessages has run again.
	 */
	public HashMap<String, String> getMessages() {
		if (messages == null || messages.isEmpty()) {
			messages = new HashMap<String, String>();
			setMessages();
		}
		return messages;
	}
	
	/**
	 * Same refill for the list messages; setMessages fills both maps, so either getter refills the
	 * other one too.
	 */
	public HashMap<String, List<String>> getMessagesList() {
		if (messagesList == null || messagesList.isEmpty()) {
			messagesList = new HashMap<String, List<String>>();
			setMessages();
		}
		return messagesList;
	}

    /**
     * Copies each legacy pouch under Pouches in pouches.yml into its own Pouches/<name>.yml, field
     * by field, renaming Item to Material and OnlyPlacable to OnlyPlaceable. Pouch names matching
     * the bundled pouches are skipped, and nothing happens when setPouchFile found no legacy file.
     */
    public void convertPouchesToUpdatedFile() {
        if (PouchConfig == null){
            return;
        }
        List<String> pouchNames = new ArrayList<>();
        if (PouchConfig.contains("Pouches")){
            if (PouchConfig.getConfigurationSection("Pouches") != null) {
                if (PouchConfig.getConfigurationSection("Pouches").getKeys(false) != null) {
                    for (String str : PouchConfig.getConfigurationSection("Pouches").getKeys(false)) {
                        // Stops at the first key containing a dot, as the crate conversion does.
                        if (!str.contains(".")) {
                            pouchNames.add(str);
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        for (String pouchName : pouchNames){
            List<String> namesToAvoidConverting = new ArrayList<>(Arrays.asList("DiamondPouch", "ExpPouch", "MoneyPouch"));
            System.out.println("Converting pouch " + pouchName + " from AdvancedMonthlyCrates folder to AdvancedCrates/Pouches folder");
            if (namesToAvoidConverting.contains(pouchName)){
                System.out.println("Conversion of pouch " + pouchName + " cancelled as a pouch with that name already exists.");
                continue;
            }
            SimpleConfig newPouchConfigFile = new SimpleConfig("Pouches/" + pouchName + ".yml", false, false);
            if (PouchConfig.isSet("Pouches." + pouchName + ".Item")){
                newPouchConfigFile.set("Material", PouchConfig.getString("Pouches." + pouchName + ".Item"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".Enchanted")){
                newPouchConfigFile.set("Enchanted", PouchConfig.getBoolean("Pouches." + pouchName + ".Enchanted"));
            }
            // The misspelled key is cleared and its value written under the corrected name.
            if (PouchConfig.isSet("Pouches." + pouchName + ".OnlyPlacable")){
                newPouchConfigFile.set("OnlyPlacable", null);
                newPouchConfigFile.set("OnlyPlaceable", PouchConfig.getBoolean("Pouches." + pouchName + ".OnlyPlacable"));
            } else if (PouchConfig.isSet("Pouches." + pouchName + ".OnlyPlaceable")){
                newPouchConfigFile.set("OnlyPlaceable", PouchConfig.getBoolean("Pouches." + pouchName + ".OnlyPlaceable"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".CustomModelData")){
                newPouchConfigFile.set("CustomModelData", PouchConfig.getInt("Pouches." + pouchName + ".CustomModelData"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".OnlyPlaceableAtLocations")){
                newPouchConfigFile.set("OnlyPlaceableAtLocations", PouchConfig.getStringList("Pouches." + pouchName + ".OnlyPlaceableAtLocations"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".PouchStand")){
                newPouchConfigFile.set("PouchStand", PouchConfig.getString("Pouches." + pouchName + ".PouchStand"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".PouchStandEnchanted")){
                newPouchConfigFile.set("PouchStandEnchanted", PouchConfig.getBoolean("Pouches." + pouchName + ".PouchStandEnchanted"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".PouchStandDamage")){
                newPouchConfigFile.set("PouchStandDamage", PouchConfig.getInt("Pouches." + pouchName + ".PouchStandDamage"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".PouchBase64Texture")){
                newPouchConfigFile.set("PouchBase64Texture", PouchConfig.getString("Pouches." + pouchName + ".PouchBase64Texture"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".Name")){
                newPouchConfigFile.set("Name", PouchConfig.getString("Pouches." + pouchName + ".Name"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".ConvertBigNumbers")){
                newPouchConfigFile.set("ConvertBigNumbers", PouchConfig.getBoolean("Pouches." + pouchName + ".ConvertBigNumbers"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".BroadcastMessagesToAll")){
                newPouchConfigFile.set("BroadcastMessagesToAll", PouchConfig.getStringList("Pouches." + pouchName + ".BroadcastMessagesToAll"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".MessagesToOpener")){
                newPouchConfigFile.set("MessagesToOpener", PouchConfig.getStringList("Pouches." + pouchName + ".MessagesToOpener"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".CommandOnCratePlace")){
                newPouchConfigFile.set("CommandOnCratePlace", PouchConfig.getStringList("Pouches." + pouchName + ".CommandOnCratePlace"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".EndHologram")){
                newPouchConfigFile.set("EndHologram", PouchConfig.getStringList("Pouches." + pouchName + ".EndHologram"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".TitleMessage")){
                newPouchConfigFile.set("TitleMessage", PouchConfig.getString("Pouches." + pouchName + ".TitleMessage"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".Lores")){
                newPouchConfigFile.set("Lores", PouchConfig.getStringList("Pouches." + pouchName + ".Lores"));
            }
            // Pouch bounds are copied as doubles, unlike crate prize bounds, which are copied as
            // longs.
            if (PouchConfig.isSet("Pouches." + pouchName + ".RandomNumberMin")){
                newPouchConfigFile.set("RandomNumberMin", PouchConfig.getDouble("Pouches." + pouchName + ".RandomNumberMin"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".RandomNumberMax")){
                newPouchConfigFile.set("RandomNumberMax", PouchConfig.getDouble("Pouches." + pouchName + ".RandomNumberMax"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".Rewards")){
                newPouchConfigFile.set("Rewards", PouchConfig.getStringList("Pouches." + pouchName + ".Rewards"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".CrouchInstaOpen")){
                newPouchConfigFile.set("CrouchInstaOpen", PouchConfig.getBoolean("Pouches." + pouchName + ".CrouchInstaOpen"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".ShiftOpenAll")){
                newPouchConfigFile.set("ShiftOpenAll", PouchConfig.getBoolean("Pouches." + pouchName + ".ShiftOpenAll"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".Height")){
                newPouchConfigFile.set("Height", PouchConfig.getDouble("Pouches." + pouchName + ".Height"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".Speed")){
                newPouchConfigFile.set("Speed", PouchConfig.getDouble("Pouches." + pouchName + ".Speed"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".RandomNumberDecimals")){
                newPouchConfigFile.set("RandomNumberDecimals", PouchConfig.getBoolean("Pouches." + pouchName + ".RandomNumberDecimals"));
            }
            // Each converted pouch is saved as soon as it is built.
            newPouchConfigFile.saveConfig();
        }
    }

    /**
     * Returns the live PouchNames list, not a copy.
     */
    public static List<String> returnPouch() {
        return PouchNames;
    }

    /**
     * Clones the crate's item, looked up by exact name in the crate handler, and fills player
     * placeholders in its lore, leaving the stored item with its raw placeholders. For a player
     * named Steve, a lore line Owner: %player% becomes Owner: Steve.
     */
    public static ItemStack giveCrate(String type, Player player) {
        ItemStack item = getCratesHandler().getCrate(type).getCrate().getItem().clone();
        if (item != null && item.hasItemMeta() && item.getItemMeta().hasLore() && !item.getItemMeta().getLore().isEmpty()) {
            ItemMeta itemMeta = item.getItemMeta();
            List<String> lore = itemMeta.getLore();
            for (int i = 0; i < lore.size(); i++) {
                // %player% is replaced first; it does not match inside %player_name%, because the
                // character after player there is an underscore rather than a percent sign. The
                // braces of {player_name} are escaped because replaceAll takes a regular
                // expression.
                lore.set(i, lore.get(i).replaceAll("%player%", player.getName()).replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName()));
            }
            itemMeta.setLore(lore);
            item.setItemMeta(itemMeta);
        }
        return item;
    }

    /**
     * Finds the stored key equal to type ignoring case and uses it; when several keys differ only
     * by case, the one iterated last wins.
     */
    public static ItemStack giveCrateIgnoreCase(String type, Player player) {
        for (String key : Crates.keySet()) {
            if (key.equalsIgnoreCase(type)) {
                type = key;
            }
        }
        // Crates.get receives the key found above, or the original text when no key matched.
        ItemStack item = Crates.get(type).clone();
        if (item != null && item.hasItemMeta() && item.getItemMeta().hasLore() && !item.getItemMeta().getLore().isEmpty()) {
            ItemMeta itemMeta = item.getItemMeta();
            List<String> lore = itemMeta.getLore();
            for (int i = 0; i < lore.size(); i++) {
                lore.set(i, lore.get(i).replaceAll("%player%", player.getName()).replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName()));
            }
            itemMeta.setLore(lore);
            item.setItemMeta(itemMeta);
        }
        return item;
    }

    /**
     * Same lore filling as giveCrate, but the template comes from the Pouches map by exact name.
     */
    public static ItemStack givePouch(String name, Player opener) {
        ItemStack item = Pouches.get(name).clone();
        ItemMeta meta = item.getItemMeta();
        if (meta.hasLore() && meta.getLore().size() > 0) {
            List<String> lore = meta.getLore();
            for (int i = 0; i < lore.size(); i++) {
                lore.set(i, lore.get(i).replaceAll("%player%", opener.getName()).replaceAll("%player_name%", opener.getName()).replaceAll("%player_displayname%", opener.getDisplayName()).replaceAll("\\{player_name\\}", opener.getName()));
            }
            meta.setLore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }


    public static ItemsAdder getItemsAdder(){
        return itemsAdder;
    }

    /**
     * Case-insensitive lookup as in giveCrateIgnoreCase, then the same lore filling.
     */
    public static ItemStack givePouchIgnoreCase(String name, Player opener) {
        for (String key : Pouches.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                name = key;
            }
        }
        ItemStack item = Pouches.get(name).clone();
        ItemMeta meta = item.getItemMeta();
        if (meta.hasLore() && meta.getLore().size() > 0) {
            List<String> lore = meta.getLore();
            for (int i = 0; i < lore.size(); i++) {
                lore.set(i, lore.get(i).replaceAll("%player%", opener.getName()).replaceAll("%player_name%", opener.getName()).replaceAll("%player_displayname%", opener.getDisplayName()).replaceAll("\\{player_name\\}", opener.getName()));
            }
            meta.setLore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }

    public static boolean containsCrate(String name) {
        return Crates.containsKey(name);
    }

    /**
     * Scans every key without stopping early and reports whether any key matches ignoring case.
     */
    public static boolean containsCrateIgnoreCase(String name) {
        boolean found = false;
        for (String key : Crates.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                found = true;
            }
        }
        return found;
    }

    public static boolean containsPouch(String name) {
        return Pouches.containsKey(name);
    }

    /**
     * Pouch counterpart of containsCrateIgnoreCase.
     */
    public static boolean containsPouchIgnoreCase(String name) {
        boolean found = false;
        for (String key : Pouches.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                found = true;
            }
        }
        return found;
    }

    public static List<ArmorStand> returnStands() {
        return Stands;
    }

    public static boolean containsStand(ArmorStand stand) {
        if (Stands.contains(stand)) {
            return true;
        } else {
            return false;
        }
    }

    public static void addStand(ArmorStand stand) {
        Stands.add(stand);
    }


    /**
     * Maps yaw to a compass word in 90 degree sectors centred on the axes, after shifting negative
     * yaw into 0 to 360. For example, yaw -90 becomes 270 and gives EAST, and yaw 100 gives WEST.
     */
    public static String getPlayerDirection(Player player) {
        float yaw = player.getLocation().getYaw();
        if (yaw < 0) {
            yaw += 360;
        }
        if (yaw >= 315 || yaw < 45) {
            return "SOUTH";
        } else if (yaw < 135) {
            return "WEST";
        } else if (yaw < 225) {
            return "NORTH";
        } else if (yaw < 315) {
            return "EAST";
        }
        // Reached only for a NaN yaw, since every other value falls into one of the ranges above.
        return "NORTH";
    }

    /**
     * Checks only the older AdvancedMonthlyCrates tag for the value MonthlyCrate.
     */
    public static boolean isAcrateNBT(ItemStack item) {
        if (item == null || item.getType() == Material.AIR){
            return false;
        }
        NBTItem nbtItem = new NBTItem(item);
        if (!nbtItem.hasNBTData()) {
            return false;
        }
        if (nbtItem.getString("AdvancedMonthlyCrates").equals("MonthlyCrate")){
            return true;
        }
        return false;
    }

    /**
     * Accepts either the newer AMC.MonthlyCrate tag with a non-empty value or the older
     * AdvancedMonthlyCrates tag set to MonthlyCrate; && binds tighter than ||, so the
     * parenthesised test reads as new tag present and non-empty, or old tag matching.
     */
    public static boolean isAcrate(ItemStack item) {
        if (item == null || item.getType() == Material.AIR){
            return false;
        }
        NBTItem nbtItem = new NBTItem(item);
        if (nbtItem != null && nbtItem.hasNBTData() && (nbtItem.hasKey("AMC.MonthlyCrate")
                && nbtItem.getString("AMC.MonthlyCrate") != null && !nbtItem.getString("AMC.MonthlyCrate").equals("")
                || nbtItem.getString("AdvancedMonthlyCrates").equals("MonthlyCrate"))) {
            return true;
        }
        return false;
    }

    /**
     * Same two-format check for pouches, using AMC.Pouch or the older tag set to Pouch.
     */
    public static boolean isApouch(ItemStack item) {
        if (item == null || item.getType() == Material.AIR){
            return false;
        }
        NBTItem nbtItem = new NBTItem(item);
        if (nbtItem != null && nbtItem.hasNBTData() && (nbtItem.hasKey("AMC.Pouch") && nbtItem.getString("AMC.Pouch") != null
                && !nbtItem.getString("AMC.Pouch").equals("")
                || nbtItem.getString("AdvancedMonthlyCrates").equals("Pouch"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for air, an empty string when the item has no tags or no crate name, and
     * otherwise the name from AMC.MonthlyCrate or, when that is empty, from the older AmcCrateName
     * tag.
     */
    public static String whatCrate(ItemStack item) {
        ItemStack itemClone = item.clone();
        if (itemClone == null || itemClone.getType() == Material.AIR) return null;
        // Works on a single-item clone, so the caller's stack is not changed.
        itemClone.setAmount(1);
        NBTItem nbtItem = new NBTItem(itemClone);
        if (nbtItem == null || !nbtItem.hasNBTData()) return "";
        if (nbtItem.hasKey("AMC.MonthlyCrate") && nbtItem.getString("AMC.MonthlyCrate") != null && !nbtItem.getString("AMC.MonthlyCrate").equals("")) {
            return nbtItem.getString("AMC.MonthlyCrate");
        } else {
            if (!nbtItem.getString("AmcCrateName").isEmpty()) {
                return nbtItem.getString("AmcCrateName");
            } else {
                return "";
            }
        }
    }

    /**
     * Pouch counterpart of whatCrate, reading AMC.Pouch first and then AmcPouchName.
     */
    public static String whatPouch(ItemStack item) {
        ItemStack itemClone = item.clone();
        if (itemClone == null || itemClone.getType() == Material.AIR) return null;
        itemClone.setAmount(1);
        NBTItem nbtItem = new NBTItem(itemClone);
        if (nbtItem == null || !nbtItem.hasNBTData()) return "";
        if (nbtItem.hasKey("AMC.Pouch") && nbtItem.getString("AMC.Pouch") != null && !nbtItem.getString("AMC.Pouch").equals("")) {
            return nbtItem.getString("AMC.Pouch");
        } else {
            if (!nbtItem.getString("AmcPouchName").isEmpty()) {
                return nbtItem.getString("AmcPouchName");
            } else {
                return "";
            }
        }
    }

    /**
     * Returns a copy, so callers can change it freely.
     */
    public static List<ItemStack> getPyramidMysteryItems() {
        return new ArrayList<>(PyramidMysteryItems);
    }

    /**
     * Builds the Pyramid mystery items from mysteryItems.yml entries of the form material or
     * material,data. With a numeric second part, for example WOOL,14, the material is requested
     * with that data value; a non-numeric second part is ignored. When parsing throws or gives
     * null, createItem retries with the whole entry and then with the material name alone.
     */
    public void generatePyramidMysteryItems() {
        List<ItemStack> items = new ArrayList<>();
        List<String> names = MysteryItems.getStringList("Pyramid_Mystery_Items");
        for (int i = 0; i < names.size(); i++) {
            ItemStack item = null;
            if (names.get(i).split(",") != null) {
                String[] texts = names.get(i).split(",");
                // Entries with a comma take this branch; text after a second comma is ignored.
                if (texts.length > 1) {
                    // The data value is cast to byte, so numbers above 127 wrap, for example 200
                    // becomes -56.
                    if (isStringInt(texts[1])) {
                        try {
                            item = DynamicMaterial.requestXMaterial(texts[0], (byte) Integer.parseInt(texts[1])).parseItem();
                        } catch (Exception e) {
                            if (item == null) {
                                item = createItem(names.get(i), texts[0]);
                            }
                        }
                        if (item == null) {
                            item = createItem(names.get(i), texts[0]);
                        }
                        // The item is added even if every attempt produced null.
                        items.add(item);
                    } else {
                        try {
                            item = DynamicMaterial.fromString(texts[0]).parseItem();
                        } catch (Exception e) {
                            if (item == null) {
                                item = createItem(names.get(i), texts[0]);
                            }
                        }
                        if (item == null) {
                            item = createItem(names.get(i), texts[0]);
                        }
                        items.add(item);
                    }
                } else {
                    try {
                        item = DynamicMaterial.fromString(texts[0]).parseItem();
                    } catch (Exception e) {
                        if (item == null) {
                            item = createItem(names.get(i), texts[0]);
                        }
                    }
                    if (item == null) {
                        item = createItem(names.get(i), texts[0]);
                    }
                    items.add(item);
                }
            } else {
                try {
                    item = DynamicMaterial.fromString(names.get(i)).parseItem();
                } catch (Exception e) {
                    if (item == null) {
                        item = createItem(names.get(i), names.get(i));
                    }
                }
                if (item == null) {
                    item = createItem(names.get(i), names.get(i));
                }
                items.add(item);
            }
        }
        // Assigned once at the end, so readers see the previous list until the new one is
        // complete.
        PyramidMysteryItems = items;
    }

    /**
     * Tries the full entry with Utils.getItem first and falls back to the material name; when the
     * first lookup succeeds it runs twice.
     */
    public static ItemStack createItem(String name, String material) {
        if (Utils.getItem(name) != null) {
            return Utils.getItem(name);
        } else {
            return Utils.getItem(material);
        }
    }


    public static List<String> PyramidMysteryNames() {
        return new ArrayList<>(PyramidMysteryItemNames);
    }

    /**
     * Parses Round2_Mystery_Items with the same rules as generatePyramidMysteryItems, but rebuilds
     * the list from the file on each call instead of caching it.
     */
    public static List<ItemStack> Round2MysteryItems() {
        List<ItemStack> items = new ArrayList<>();
        List<String> names = MysteryItems.getStringList("Round2_Mystery_Items");
        for (int i = 0; i < names.size(); i++) {
            ItemStack item = null;
            if (names.get(i).split(",") != null) {
                String[] texts = names.get(i).split(",");
                if (texts.length > 1) {
                    if (isStringInt(texts[1])) {
                        try {
                            item = DynamicMaterial.requestXMaterial(texts[0], (byte) Integer.parseInt(texts[1])).parseItem();
                        } catch (Exception e) {
                            if (item == null) {
                                item = createItem(names.get(i), texts[0]);
                            }
                        }
                        if (item == null) {
                            item = createItem(names.get(i), texts[0]);
                        }
                        items.add(item);
                    } else {
                        try {
                            item = DynamicMaterial.fromString(texts[0]).parseItem();
                        } catch (Exception e) {
                            if (item == null) {
                                item = createItem(names.get(i), texts[0]);
                            }
                        }
                        if (item == null) {
                            item = createItem(names.get(i), texts[0]);
                        }
                        items.add(item);
                    }
                } else {
                    try {
                        item = DynamicMaterial.fromString(texts[0]).parseItem();
                    } catch (Exception e) {
                        if (item == null) {
                            item = createItem(names.get(i), texts[0]);
                        }
                    }
                    if (item == null) {
                        item = createItem(names.get(i), texts[0]);
                    }
                    items.add(item);
                }
            } else {
                try {
                    item = DynamicMaterial.fromString(names.get(i)).parseItem();
                } catch (Exception e) {
                    if (item == null) {
                        item = createItem(names.get(i), names.get(i));
                    }
                }
                if (item == null) {
                    item = createItem(names.get(i), names.get(i));
                }
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Colorizes each configured name on every call.
     */
    public static List<String> Round2MysteryNames() {
        List<String> names = new ArrayList<>();
        List<String> texts = MysteryItems.getStringList("Round2_Mystery_Item_Names");
        for (int i = 0; i < texts.size(); i++) {
            names.add(Common.colorize(texts.get(i)));
        }
        return names;
    }

    /**
     * Builds one packet armor stand per non-empty line, stacked bottom to top 0.25 apart starting
     * 1.6 below the location, with a small x and z offset. The loop runs from the last line to the
     * first and raises the position before each, so for y 100 and three lines the last line sits
     * at 98.65 and the first at 99.15. Blank lines are skipped but still take their step, leaving
     * a gap.
     */
    public static List<Object> publicHologram(Location location, Player opener, List<String> lines, INMSHandler nmsVersion) {
        List<Object> hologram = new ArrayList<>();
        Location hologramLoc = new Location(location.getWorld(), location.getX() - 0.2, location.getY() - 1.6, location.getZ() - 0.25);
        for (int h = lines.size() - 1; h > -1; h--) {
            hologramLoc.add(0, 0.25, 0);
            if (!lines.get(h).isEmpty() && !lines.get(h).equals("")) {
                String line = lines.get(h).replaceAll("%player%", opener.getName()).replaceAll("%player_name%", opener.getName()).replaceAll("%player_displayname%", opener.getDisplayName()).replaceAll("\\{player_name\\}", opener.getName());

                hologram.add(nmsVersion.getEntityArmorStand(line, hologramLoc, true));
            }
        }
        return hologram;
    }

    /**
     * Same stacking as publicHologram without the x and z offset, returning PacketHologram
     * objects.
     */
    public static List<PacketHologram> publicHologramPacket(Location location, Player opener, List<String> lines, INMSHandler nmsVersion) {
        List<PacketHologram> hologram = new ArrayList<>();
        Location hologramLoc = new Location(location.getWorld(), location.getX(), location.getY() - 1.6, location.getZ());
        for (int h = lines.size() - 1; h > -1; h--) {
            hologramLoc.add(0, 0.25, 0);
            if (!lines.get(h).isEmpty() && !lines.get(h).equals("")) {
                String line = lines.get(h).replaceAll("%player%", opener.getName()).replaceAll("%player_name%", opener.getName()).replaceAll("%player_displayname%", opener.getDisplayName()).replaceAll("\\{player_name\\}", opener.getName());

                hologram.add(new PacketHologram(line, hologramLoc, nmsVersion, true));
            }
        }
        return hologram;
    }

    /**
     * Spawns real invisible, small, gravity-free named armor stands at the same heights as
     * publicHologramPacket; the line goes through Common.colorize here, which the packet versions
     * above do not call.
     */
    public static List<ArmorStands> publicHologramPacketReal(Location opening, Player player, List<String> text) {
        List<ArmorStands> stands = new ArrayList<>();
        Location hologramLoc = new Location(opening.getWorld(), opening.getX(), opening.getY() - 1.6, opening.getZ());
        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);
            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName());
                ArmorStands stand = new ArmorStands(new ArmorStandBuilder(hologramLoc).withNoGravity().withSmall().withInvisible().withCustomName(true, Common.colorize(line)).spawn());
                stands.add(stand);
            }
        }
        return stands;

    }

    /**
     * Starts 0.4 above the location, so with one line the text sits 0.65 above it.
     */
    public static List<PacketHologram> publicHologramCosmicPacket(Location opening, Player player, List<String> text, INMSHandler handler) {
        List<PacketHologram> holograms = new ArrayList<>();
        Location hologramLoc = new Location(opening.getWorld(), opening.getX(), opening.getY() + 0.4, opening.getZ());

        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);
            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {

                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName());

                PacketHologram holo = new PacketHologram(line, hologramLoc, handler, true);
                holograms.add(holo);

            }
        }
        return holograms;
    }

    /**
     * Real-entity version of publicHologramCosmicPacket with the same heights; these stands are
     * not made small, unlike those in publicHologramPacketReal.
     */
    public static List<ArmorStands> publicHologramCosmicReal(Location opening, Player player, List<String> text) {
        List<ArmorStands> stands = new ArrayList<>();
        Location hologramLoc = new Location(opening.getWorld(), opening.getX(), opening.getY() + 0.4, opening.getZ());
        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);
            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName());
                ArmorStands stand = new ArmorStands(new ArmorStandBuilder(hologramLoc).withInvisible().withNoGravity().withCustomName(true, Common.colorize(line)).spawn());
                stands.add(stand);
            }


        }


        return stands;

    }

    /**
     * Builds and immediately sends the closed-crate text for one player. The base is the given
     * location shifted by 0.5, -1, 0.5 plus the crate's optional text offset, and lines are
     * stacked bottom to top 0.25 apart. updateKeyHolograms passes the crate position raised by
     * 1.75, so for a crate at y 64 with two lines the last line sits at 65.0 and the first at
     * 65.25. The list comes back bottom line first.
     */
    public static List<PacketHologram> CustomHolograms(Location opening, Player player, String crateName, int KeyAmount, INMSHandler nmsHandler) {
        Crate crate = getCratesHandler().getCrate(crateName);

        // Cloned so the caller's location is not moved by the add calls below.
        Location hologramLoc = opening.clone().add(0.5, -1.0, 0.5);
        if (crate.getClosedCrateTextLocation() != null) {
            hologramLoc.add(crate.getClosedCrateTextLocation().getX(), crate.getClosedCrateTextLocation().getY(), crate.getClosedCrateTextLocation().getZ());
        }

        List<String> text = crate.getClosedCrateText();
        int lowest = text.size();

        List<PacketHologram> holograms = new ArrayList<>();

        for (int i = lowest - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            // Blank lines are skipped but still advance the height.
            if (!text.get(i).isEmpty()) {

                // %virtualkeys_available% shows the key count passed in.
                PacketHologram hologram = new PacketHologram(
                        text.get(i).replaceAll("%virtualkeys_available%", Integer.toString(KeyAmount))
                                .replaceAll("%player%", player.getName())
                                .replaceAll("%player_name%", player.getName()).replaceAll("\\{player_name\\}", player.getName()),
                        hologramLoc, nmsHandler, true);
                // Sent right away, so the caller only has to store the returned list.
                hologram.sendAllPackets(player, true);
                holograms.add(hologram);
            }
        }

        return holograms;

    }

    /**
     * Refreshes only the lines containing %virtualkeys_available%, renaming the existing hologram
     * and sending its new metadata to the player. Indexes line up because empty lines are dropped
     * here just as CustomHolograms skipped them, and updateKeyHolograms reversed the stored list
     * into top-first order.
     */
    public static void UpdateCustomVirtualKeys(Location opening, Player player, Crate crate, int KeyAmount) {
        // Nothing to update until holograms exist for this player and location.
        if (crate.getHolograms(player.getUniqueId(), opening).isEmpty()) {
            return;
        }

        List<String> allText = crate.getClosedCrateText();
        List<String> text = new ArrayList<>();
        for (String found : allText) {
            if (found.isEmpty()) {
                continue;
            }
            text.add(found);
        }

        int lowest = allText.size();


        // The loop bound is capped at the number of holograms, so get(i) stays within the hologram
        // list.
        if (lowest > crate.getHolograms(player.getUniqueId(), opening).size()) {
            lowest = crate.getHolograms(player.getUniqueId(), opening).size();
        }

        for (int i = lowest - 1; i > -1; i--) {
            if (!text.get(i).isEmpty()) {
                if (text.get(i).contains("%virtualkeys_available%")) {
                    crate.getHolograms(player.getUniqueId(), opening).get(i).setCustomName(text.get(i).replaceAll("%virtualkeys_available%", Integer.toString(KeyAmount))
                            .replaceAll("%player%", player.getName())
                            .replaceAll("%player_name%", player.getName())
                            .replaceAll("\\{player_name\\}", player.getName()));
                    // The metadata packet is rebuilt after the rename and sent only to this
                    // player.
                    crate.getHolograms(player.getUniqueId(), opening).get(i).createMetadataPacket();
                    crate.getHolograms(player.getUniqueId(), opening).get(i).sendMetaDataPacket(player);
                }
            }
        }

    }

    /**
     * Spawns real stands for the pouch end text; {random_number} is formatted with the default
     * locale's NumberFormat, for example 1234567.5 becomes 1,234,567.5 under an English locale.
     */
    public static List<ArmorStands> publicPouchHologram(Location location, Player player, Pouch pouch, double number) {
        List<String> text = new ArrayList<>(pouch.getEndHologram());
        List<ArmorStands> stands = new ArrayList<>();
        Location hologramLoc = new Location(location.getWorld(), location.getX(), location.getY() + 0.4, location.getZ());
        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName())
                        .replaceAll("\\{random_number\\}", NumberFormat.getInstance().format(number));
                ArmorStands stand = new ArmorStands(new ArmorStandBuilder(hologramLoc).withInvisible().withNoGravity().withCustomName(true, Common.colorize(line)).spawn());


                stands.add(stand);
            }
        }
        return stands;
    }

    /**
     * Packet version that also fills %pouch_multiplier% from the pouch's multiplier text, with
     * %amount% inside it replaced literally by PouchAmount; for a text of x%amount% and 3 pouches
     * the result is x3.
     */
    public static List<PacketHologram> publicPouchHologramPacket(Location location, Player player, Pouch pouch, double number, INMSHandler handler, int PouchAmount) {
        List<String> text = new ArrayList<>(pouch.getEndHologram());
        List<PacketHologram> holograms = new ArrayList<>();
        Location hologramLoc = new Location(location.getWorld(), location.getX(), location.getY() + 0.4, location.getZ());

        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName())
                        .replaceAll("\\{random_number\\}", NumberFormat.getInstance().format(number)).replaceAll("%pouch_multiplier%", pouch.getPouchMultiplierPlaceholder().replace("%amount%", PouchAmount + ""));
                PacketHologram hologram = new PacketHologram(line, hologramLoc, hologramLoc.getY(), handler);


                holograms.add(hologram);
            }
        }
        return holograms;
    }

    /**
     * Variant that takes the number as an already formatted string.
     */
    public static List<PacketHologram> publicPouchHologram2Packet(Location location, Player player, Pouch pouch, String number, INMSHandler handler, int PouchAmount) {
        List<String> text = new ArrayList<>(pouch.getEndHologram());
        List<PacketHologram> holograms = new ArrayList<>();
        Location hologramLoc = new Location(location.getWorld(), location.getX(), location.getY() + 0.4, location.getZ());

        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName())
                        .replaceAll("\\{random_number\\}", number).replaceAll("%pouch_multiplier%", pouch.getPouchMultiplierPlaceholder().replace("%amount%", PouchAmount + ""));
                PacketHologram hologram = new PacketHologram(line, hologramLoc, hologramLoc.getY(), handler);

                holograms.add(hologram);
            }
        }
        return holograms;
    }

    /**
     * Real-stand version of the string variant, without the multiplier placeholder.
     */
    public static List<ArmorStands> publicPouchHologram2(Location location, Player player, Pouch pouch, String number) {
        List<String> text = new ArrayList<>(pouch.getEndHologram());
        List<ArmorStands> stands = new ArrayList<>();
        Location hologramLoc = new Location(location.getWorld(), location.getX(), location.getY() + 0.4, location.getZ());
        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName())
                        .replaceAll("\\{random_number\\}", number);
                ArmorStands stand = new ArmorStands(new ArmorStandBuilder(hologramLoc).withNoGravity().withInvisible().withCustomName(true, Common.colorize(line)).spawn());
                stands.add(stand);
            }
        }
        return stands;
    }

    /**
     * Places the text 0.9 above the crate, offset sideways by direction; South, East and North
     * match ignoring case, and any other value, West included, uses the last offset. Returns the
     * raw stand objects from the handler.
     */
    public static List<Object> publicHologramPyramid(Location crateLoc, Player player, List<String> text, String direction, INMSHandler toUse) {
        List<Object> stands = new ArrayList<>();
        Object stand = null;
        Location hologramLoc;
        if (direction.equalsIgnoreCase("South")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 1.35, crateLoc.getY() + 0.90, crateLoc.getZ() - 0.5);
        } else if (direction.equalsIgnoreCase("East")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 1.20, crateLoc.getY() + 0.90, crateLoc.getZ());
        } else if (direction.equalsIgnoreCase("North")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 0.90, crateLoc.getY() + 0.90, crateLoc.getZ() - 1.45);
        } else {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 2.2, crateLoc.getY() + 0.90, crateLoc.getZ() - 0.25);
        }

        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName());
                stand = toUse.getEntityArmorStand(line, hologramLoc, hologramLoc.getY());
                stands.add(stand);
            }


        }
        return stands;
    }

    /**
     * PacketHologram version with the same direction offsets and line stacking.
     */
    public static List<PacketHologram> publicHologramPyramidPacket(Location crateLoc, Player player, List<String> text, String direction, INMSHandler handler) {
        List<PacketHologram> holograms = new ArrayList<>();
        Location hologramLoc;
        if (direction.equalsIgnoreCase("South")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 1.35, crateLoc.getY() + 0.90, crateLoc.getZ() - 0.5);
        } else if (direction.equalsIgnoreCase("East")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 1.20, crateLoc.getY() + 0.90, crateLoc.getZ());
        } else if (direction.equalsIgnoreCase("North")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 0.90, crateLoc.getY() + 0.90, crateLoc.getZ() - 1.45);
        } else {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 2.2, crateLoc.getY() + 0.90, crateLoc.getZ() - 0.25);
        }

        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);
            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName());
                PacketHologram holo = new PacketHologram(line, hologramLoc, hologramLoc.getY(), handler);
                holograms.add(holo);
            }
        }
        return holograms;
    }

    /**
     * Real-stand version with the same direction offsets and line stacking.
     */
    public static List<ArmorStands> publicHologramPyramidPacketReal(Location crateLoc, Player player, List<String> text, String direction) {
        List<ArmorStands> stands = new ArrayList<>();
        Location hologramLoc;
        if (direction.equalsIgnoreCase("South")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 1.35, crateLoc.getY() + 0.90, crateLoc.getZ() - 0.5);
        } else if (direction.equalsIgnoreCase("East")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 1.20, crateLoc.getY() + 0.90, crateLoc.getZ());
        } else if (direction.equalsIgnoreCase("North")) {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 0.90, crateLoc.getY() + 0.90, crateLoc.getZ() - 1.45);
        } else {
            hologramLoc = new Location(crateLoc.getWorld(), crateLoc.getX() - 2.2, crateLoc.getY() + 0.90, crateLoc.getZ() - 0.25);
        }

        for (int i = text.size() - 1; i > -1; i--) {
            hologramLoc.add(0, 0.25, 0);

            if (!text.get(i).isEmpty() && !text.get(i).equals("")) {
                String line = text.get(i).replaceAll("%player%", player.getName())
                        .replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName());
                ArmorStands stand = new ArmorStands(new ArmorStandBuilder(hologramLoc).withCustomName(true, Common.colorize(line)).withInvisible().withNoGravity().spawn());

                stands.add(stand);
            }


        }
        return stands;
    }

    /**
     * Schedules the strike on the main thread on the next tick, so animations running off the main
     * thread can call it. It is a visual effect only, silent when Lightning_silent is set, and it
     * is skipped when Spinning_Lightning is false.
     */
    public static void StrikeLightning(final Location loc) {
        new BukkitRunnable() {
            @Override
            public void run() {
                if ((boolean) defaultConfig.get("Spinning_Lightning")) {
                    loc.getWorld().spigot().strikeLightningEffect(loc, isLightningSilent());
                }
            }

        }.runTask(getInstance());
    }

    /**
     * Removes up to maxAmount from slots holding this exact ItemStack object, compared with ==
     * rather than equals. For a matched stack of 5 with maxAmount 3 the stack becomes 2 and the
     * loop stops; with maxAmount 7 the slot is cleared and 2 remain to remove from later matches.
     */
    public static void removeItems(Inventory inventory, ItemStack match, int maxAmount) {
        // Zero or negative amounts remove nothing.
        if (maxAmount <= 0) return;
        int size = inventory.getSize();
        for (int slot = 0; slot < size; slot++) {
            ItemStack is = inventory.getItem(slot);
            if (is == null) continue;
            if (match == is) {
                int newAmount = is.getAmount() - maxAmount;
                if (newAmount > 0) {
                    is.setAmount(newAmount);
                    break;

                } else {
                    inventory.clear(slot);
                    maxAmount = -newAmount;
                    if (maxAmount == 0) break;

                }
            }
        }
    }

    /**
     * Returns null and prints the trace if the lookup throws; Material.matchMaterial itself
     * returns null for names it does not know. Servers with a version id above 1121 use the
     * one-argument form.
     */
    public static Material getMaterial(String string) {
        try {
            if (MinecraftVersion.getVersion().getVersionId() > 1121) {
                return Material.matchMaterial(string);
            } else {
                return Material.matchMaterial(string, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * True only when Integer.parseInt accepts the string, so 14 passes while 14.0 and an empty
     * string do not.
     */
    public static boolean isStringInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * True when the location is strictly closer than Crate_Radius to any entry in CratesLocations
     * in the same world; with the default 10, a crate exactly 10 blocks away does not count.
     */
    public static boolean GetRadius(Location location) {
        double radius = (double) defaultConfig.get("Crate_Radius");
        double distance;

        for (int clo = 0; clo < CratesLocations.size(); clo++) {
            // Worlds are compared first because Location.distance throws when the two locations
            // are in different worlds.
            if (location.getWorld().equals(CratesLocations.get(clo).getWorld())) {
                distance = location.distance(CratesLocations.get(clo));
                if (distance < radius) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Pouch version using Pouch_Radius, default 2; any exception during the scan is swallowed and
     * treated as not in range.
     */
    public static boolean GetPouchRadius(Location location) {
        double radius = (double) defaultConfig.get("Pouch_Radius");
        double distance;

        try {
            for (int clo = 0; clo < PouchLocations.size(); clo++) {
                if (location.getWorld().equals(PouchLocations.get(clo).getWorld())) {
                    distance = location.distance(PouchLocations.get(clo));
                    if (distance < radius) {
                        return true;
                    }
                }

            }
        } catch (Exception ignored) {

        }


        return false;
    }

    /**
     * Returns accuracy evenly spaced points from point1 toward point2, including point1 but not
     * point2. For (0,0,0) to (10,0,0) with accuracy 5 the x values are 0, 2, 4, 6 and 8. With
     * accuracy 0 or less the loop never runs, so the list is empty and no division happens.
     */
    public static List<Location> getLocationsToBlock(Location point1, Location point2, int accuracy) {

        List<Location> locations = new ArrayList<>();

        for (int i = 0; i < accuracy; i++) {
            double investigatePlacex =
                    point1.getX() + (point2.getX() - point1.getX()) / accuracy * i;
            double investigatePlacey =
                    point1.getY() + (point2.getY() - point1.getY()) / accuracy * i;
            double investigatePlacez =
                    point1.getZ() + (point2.getZ() - point1.getZ()) / accuracy * i;

            locations.add(new Location(point1.getWorld(), investigatePlacex, investigatePlacey, investigatePlacez));
        }
        return locations;
    }

    /**
     * Case-insensitive check against the crate objects in the handler rather than against the
     * Crates map.
     */
    public static boolean existsNotCaseSensitive(String crateName) {
        for (Crate crate : crateHandler.getCratesSet()) {
            if (crate.getName().equalsIgnoreCase(crateName))
                return true;
        }
        return false;
    }

    public static boolean isLightningSilent() {
        return lightningSilent;
    }

    public static LocationHandler getLocationHandler() {
        return locationHandler;
    }

    public static void setLocationHandler(LocationHandler locationHandler) {
        MonthlyCrate.locationHandler = locationHandler;
    }

    /**
     * Runs every tick off the main thread. Each animated particle advances one frame and then
     * draws that same frame at every placed location of its crate; particles without an animation
     * are skipped here.
     */
    public void updateCrateParticles() {

        for (Crate crate : crateHandler.getCratesSet()) {
            for (ParticleData particleData : crate.getCrateParticles().getParticles()) {
                if (!particleData.isHasAnimation()) continue;
                particleData.getParticleAnimationEffect().update();
                for (Location location : crate.getPlacedLocations()) {
                    particleData.getParticleAnimationEffect().display(location);
                }
            }
        }
    }

    /**
     * One pass over the reward queues, every 10 ticks on the main thread. Entries already handed
     * out only contribute their opening IDs to the duplicate set; the rest are handed out unless
     * their opening ID is in that set, and finally entries collected in this pass that have waited
     * too long are dropped from their queue.
     */
    public void giveOutRewards() {
        // Both sets are rebuilt on each pass, so the duplicate check covers only what is queued at
        // this moment.
        Set<GiveOutRewards> rewardsToGive = new HashSet<>();
        Set<String> checkForDuplicatesIDs = new HashSet<>();

        // Process Crate Rewards
        processRewards(crateHandler.getCratesSet(), rewardsToGive, checkForDuplicatesIDs);

        // Process Pouch Rewards
        processRewards(pouchHandler.getPouchSet(), rewardsToGive, checkForDuplicatesIDs);

        // Give Out Rewards
        distributeRewards(rewardsToGive, checkForDuplicatesIDs);

        // Clean Expired Rewards
        cleanUpExpiredRewards(rewardsToGive);
    }

    /**
     * Takes crates and pouches through one Set<?> and sorts every queued reward into already
     * given, recorded by opening ID, or still to give. The scratch list is reused and cleared for
     * each crate or pouch.
     */
    private void processRewards(Set<?> entities, Set<GiveOutRewards> rewardsToGive, Set<String> checkForDuplicatesIDs) {
        List<GiveOutRewards> rewards = new ArrayList<>();
        for (Object entity : entities) {
            rewards.clear();
            if (entity instanceof Crate) {
                rewards.addAll(((Crate) entity).getRewardsGiveQueue().values());
            } else if (entity instanceof Pouch) {
                rewards.addAll(((Pouch) entity).getRewardsGiveQueue().values());
            }

            for (GiveOutRewards reward : rewards) {
                if (reward.wasGivenOut()) {
                    checkForDuplicatesIDs.add(reward.getCrateOpeningID());
                } else {
                    rewardsToGive.add(reward);
                }
            }
        }
    }

    /**
     * Flags each reward as given before handing it out, so a later pass treats it as given even if
     * handing out throws. Entries whose lowercased opening ID is in the duplicate set are flagged
     * but not handed out.
     */
    private void distributeRewards(Set<GiveOutRewards> rewardsToGive, Set<String> checkForDuplicatesIDs) {
        for (GiveOutRewards rewards : rewardsToGive) {
            rewards.setWasGivenOut(true);

            if (checkForDuplicatesIDs.contains(rewards.getCrateOpeningID().toLowerCase()))
                continue;

            // Pouch results run console commands; crate results go to giveOutCrateRewards.
            if (rewards.getPouch() != null) {
                executePouchCommands(rewards);
            } else {
                giveOutCrateRewards(rewards);
            }
        }
    }

    /**
     * Fills player placeholders in each pouch command and dispatches it from the console.
     * {random_number} is replaced only when the number is non-zero, as a double or truncated to a
     * long depending on the pouch, for example 1500.75 becomes 1500 for a pouch without double
     * values.
     */
    private void executePouchCommands(GiveOutRewards rewards) {
        for (String command : rewards.getCommands()) {
            String parsedCommand;

            if (rewards.getRandomNumber() != 0) {
                parsedCommand = command.replaceAll("%player%", rewards.getPlayer().getName())
                        .replaceAll("%player_name%", rewards.getPlayer().getName())
                        .replaceAll("\\{player_name\\}", rewards.getPlayer().getName())
                        .replaceAll("\\{random_number\\}", rewards.getPouch().isRandomNumberDoubleValue()
                                ? Double.toString(rewards.getRandomNumber())
                                : Long.toString((long) rewards.getRandomNumber()));
            } else {
                parsedCommand = command.replaceAll("%player%", rewards.getPlayer().getName())
                        .replaceAll("%player_name%", rewards.getPlayer().getName())
                        .replaceAll("\\{player_name\\}", rewards.getPlayer().getName());
            }

            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsedCommand);
        }
    }

	/**
	 * Gives all the rewards to the player
	 * @param giveoutRewards the rewards to hand out
	 */
	private void giveOutCrateRewards(GiveOutRewards giveoutRewards){
		// The cap is size plus prize size, plus one when the crate has best prizes; for size 3,
		// prize size 2 and best prizes the cap is 6, so a list of 8 rewards yields only the first
		// 6.
		int maxRewards = giveoutRewards.getCrate().getSize() + giveoutRewards.getCrate().getPrizeSize() + (giveoutRewards.getCrate().hasBestPrizes() ? 1 : 0);

		if(maxRewards < giveoutRewards.getRewards().size()){//make sure player don't get more rewards then you want them to get
			for(int i = 0; i < maxRewards; i++) {
				if(giveoutRewards.getRewards().isEmpty())//if there no rewards for player then give them random crate rewards
					giveoutRewards.getReward().giveReward(giveoutRewards.getPlayer(), giveoutRewards.getCrate(), giveoutRewards.getRandomNumber());//gives player rewards
				else//give player there rewards and make sure they get the amount of rewards they should of gotten
					giveoutRewards.getRewards().get(i).giveReward(giveoutRewards.getPlayer(), giveoutRewards.getCrate(), 0);
			}
		}else if(giveoutRewards.getRewards().isEmpty()){//if there no rewards for player then give them random crate rewards
			giveoutRewards.getReward().giveReward(giveoutRewards.getPlayer(), giveoutRewards.getCrate(), giveoutRewards.getRandomNumber());//gives player rewards

		}else//give player all of their rewards
			for(Reward reward: giveoutRewards.getRewards())
				reward.giveReward(giveoutRewards.getPlayer(), giveoutRewards.getCrate(), 0);
	}

	/**
	 * If rewards havent been given out in 2 mins then remove from collection to be given out
	 * @param rewardSet collection to be given out
	 */
	private void cleanUpExpiredRewards(Set<GiveOutRewards> rewardSet){
		// A reward is dropped once the current time minus its queue time exceeds 120000 ms; one
		// queued at time 0 goes on the first pass after 120000 ms, from its pouch's queue when it
		// has a pouch and otherwise from its crate's queue, keyed by opening ID.
		long curTime = System.currentTimeMillis();
		List<GiveOutRewards> rewardsGiven = rewardSet.stream().filter((reward) -> curTime - reward.getTimeRewardWasSet() > 120000).collect(Collectors.toList());//rewards that have been waiting over 2 mins
		for(GiveOutRewards rewardToRemove: rewardsGiven){
			if(rewardToRemove.getPouch() != null)
				rewardToRemove.getPouch().getRewardsGiveQueue().remove(rewardToRemove.getCrateOpeningID());
			else
				rewardToRemove.getCrate().getRewardsGiveQueue().remove(rewardToRemove.getCrateOpeningID());
		}
	}

	/**
	 * updates the blocks in set "updateCrateBlocks" where no crate is being opened, and removes updated locations and locations without a crate from the set
	 */
	public void updateCrateBlocks(){
		// Loops over a copy, so entries can be removed from the live set during the loop.
		Iterator<Location> looper = new ArrayList<>(updateCrateBlocks).iterator();
		List<Location> locationsToRemove = new ArrayList<>();
		while(looper.hasNext()){
			boolean add = true;
			final Location loc = looper.next();
			for(Crate cratetoCheck: crateHandler.getCratesSet()){
				if(cratetoCheck.getPlacedLocations().contains(loc)){//check to make sure the location hasn't been removed as a crate location
					if(!cratetoCheck.isCrateBeingOpenedAtLocation(loc)) {//only refresh the block when the crate isn't being opened there
						// update(true, true) forces the stored block state back onto the block and
						// applies physics; the location is then taken out of the set.
						loc.getBlock().getState().update(true, true);
						updateCrateBlocks.remove(loc);
						continue;
					}
					// The crate is being opened here, so the location stays in the set for a later
					// run.
					add = false;
				}
			}
			// A location that no crate has placed any more is dropped.
			if(add)
				locationsToRemove.add(loc);
		}
		updateCrateBlocks.removeAll(locationsToRemove);//drop locations that no longer belong to a crate
	}

	/**
	 * Returns the players within a box of half-size howFarShownPackets around the location. Old
	 * server versions lack the overload that takes a filter, so non-players are removed after the
	 * search.
	 */
	public Collection<Entity> getNearbyEntities(Location loc) {
		Collection<Entity> nearbyMobListPlayer = new ArrayList<>();
		if (Utils.isVersionOld()) {
			nearbyMobListPlayer.addAll(loc.getWorld().getNearbyEntities(loc, MonthlyCrate.howFarShownPackets, MonthlyCrate.howFarShownPackets, MonthlyCrate.howFarShownPackets));
			List<Entity> removeNonPlayers = new ArrayList<>();
			for (Entity entity : nearbyMobListPlayer)
				if (!(entity instanceof Player))
					removeNonPlayers.add(entity);
			nearbyMobListPlayer.removeAll(removeNonPlayers);
		} else
			nearbyMobListPlayer.addAll(loc.getWorld().getNearbyEntities(loc, MonthlyCrate.howFarShownPackets, MonthlyCrate.howFarShownPackets, MonthlyCrate.howFarShownPackets, (e) -> e.getType() == EntityType.PLAYER));
		return nearbyMobListPlayer;
	}

	/**
	 * Merges and sends the pending delete packets of all crates and pouches.
	 */
	public void sendAllPackets(){
		filterOutPacketsForPlayers(crateHandler.getCratesSet());
		filterOutPacketsForPlayers(pouchHandler.getPouchSet());
	}

	/**
	 * Drains each crate's or pouch's per-player packet queue and merges them, so each player's
	 * packets go out in one loop at the end. The list from the first source seen for a player is
	 * reused, and later lists are appended to it.
	 */
	public void filterOutPacketsForPlayers(Set<?> onCrateOrUpdateSet){
		Map<Player, List<Object>> mapPacketsToPlayers = new HashMap<>();
		for(Object o: onCrateOrUpdateSet) {
			if(o instanceof Crate) {
				Map<Player, List<Object>> packetsToBeSentToPlayers = new HashMap<>();//packets we are going to send out
				// Copied before the queue is cleared, so the copy is what gets sent.
				packetsToBeSentToPlayers.putAll(((Crate) o).getDeletePacketForPlayer());
				((Crate) o).getDeletePacketForPlayer().clear();
				for(Player playerSendPacket: packetsToBeSentToPlayers.keySet()) {//loops through players
					if(!mapPacketsToPlayers.containsKey(playerSendPacket)) {
						mapPacketsToPlayers.put(playerSendPacket, packetsToBeSentToPlayers.get(playerSendPacket));
						continue;
					}
					mapPacketsToPlayers.get(playerSendPacket).addAll(packetsToBeSentToPlayers.get(playerSendPacket));
				}
				continue;
			}
			if(o instanceof Pouch) {
				Map<Player, List<Object>> packetsToBeSentToPlayers = new HashMap<>();//packets we are going to send out
				packetsToBeSentToPlayers.putAll(((Pouch) o).getDeletePacketForPlayer());
				((Pouch) o).getDeletePacketForPlayer().clear();
				for(Player playerSendPacket: packetsToBeSentToPlayers.keySet()) {//loops through players
					if(!mapPacketsToPlayers.containsKey(playerSendPacket)) {
						mapPacketsToPlayers.put(playerSendPacket, packetsToBeSentToPlayers.get(playerSendPacket));
						continue;
					}
					mapPacketsToPlayers.get(playerSendPacket).addAll(packetsToBeSentToPlayers.get(playerSendPacket));
				}
			}
		}
		// Sent through the handler field fetched in onEnable.
		for(Player playerSendPacket: mapPacketsToPlayers.keySet())//send out packets to players
			mapPacketsToPlayers.get(playerSendPacket).forEach((p) -> handler.sendPacket(playerSendPacket, p));
	}

	/**
	 * Every 20 ticks, for each crate with a spinning reward preview, moves the preview item one
	 * step and then sorts nearby players at each placed location into three groups: newly in
	 * range, already shown and needing an update, and hidden or out of range. The first group gets
	 * the hologram and item spawned, the second metadata updates, the third hide and destroy
	 * packets.
	 */
	public void updateCrateDroppedItemPreview(){
		for(Crate cratePreviewItemSpinning: crateHandler.getCratesSet()){
			if(!cratePreviewItemSpinning.isRewardsPreviewItemSpinning())
				continue;
			// The preview object is created the first time it is needed.
			if(cratePreviewItemSpinning.getRewardPreviewItem() == null)
				cratePreviewItemSpinning.initializedRewardPreviewItem();
			RewardPreviewDroppedItem previewItem = cratePreviewItemSpinning.getRewardPreviewItem();
			previewItem.increment();//increment certain values to make dropped item spin
			for(Location location : cratePreviewItemSpinning.getPlacedLocations()){//loop through crate located holograms
				previewItem.updateItem(location);//update items with changes
				// Players in range are looked up per location with the box from getNearbyEntities.
				Collection<Entity> nearbyMobListPlayer = getNearbyEntities(location);
				List<Player> playersWhoCanSeeHolo = new ArrayList<>(), playersWhoCantSeeTheirHolo = new ArrayList<>(),
						playersWhoCanSeeHoloNeedsAnUpdate = new ArrayList<>();
				List<UUID> hiddenholoLocs = new ArrayList<>();
				// UUIDs of the players who hid the hologram at this location.
				if(cratePreviewItemSpinning.getHiddenHologramsLocations().size() > 0)
					for(UUID uuid: cratePreviewItemSpinning.getHiddenHologramsLocations().keySet())
						if(cratePreviewItemSpinning.getHiddenHologramsLocations().get(uuid).contains(location))
							hiddenholoLocs.add(uuid);
				List<Player> playersInRange = new ArrayList<>();
				for (Entity entity : nearbyMobListPlayer) {

					//if the crate has holograms that are hidden check to make sure the user wants to see the hologram
					if (entity == null || !(entity instanceof Player) || !((Player) entity).isOnline())//make sure entity is an online player
						continue;
					Player p = ((Player) entity);
					// Every online player in range is recorded here, even those who hid the
					// hologram; it lists who should keep their entry in the shown set.
					playersInRange.add(p);

					// A player already shown the item only needs an update, unless they have since
					// hidden this location, in which case it is taken down and he leaves the shown
					// set, so it is spawned again once the location is shown again.
					if (previewItem.getShownToPlayers().containsKey(location) && previewItem.getShownToPlayers().get(location).contains(p)) {
						if (hiddenholoLocs.contains(p.getUniqueId())) {
							previewItem.hideFromPlayer(p, location);
							previewItem.getShownToPlayers().get(location).remove(p);
							playersWhoCantSeeTheirHolo.add(p);
						} else
							playersWhoCanSeeHoloNeedsAnUpdate.add(p);
						continue;
					}
					// A player who hid this location and was not shown it yet gets nothing.
					if (hiddenholoLocs.contains(p.getUniqueId()))
						continue;
					playersWhoCanSeeHolo.add(p);
					previewItem.addShownToPlayer(location, p);
				}
				// Players still in the shown set but no longer in range are hidden, removed from
				// the set through the iterator and sent destroy packets. A location set after the
				// item was built has no set until someone comes near.
				Iterator<Player> shownPlayers = previewItem.getShownToPlayers().getOrDefault(location, new ArrayList<>()).iterator();
				while(shownPlayers.hasNext()){
					Player playerShouldntSee = shownPlayers.next();
					if(playersInRange.contains(playerShouldntSee))
						continue;
					previewItem.hideFromPlayer(playerShouldntSee, location);
					shownPlayers.remove();
					playersWhoCantSeeTheirHolo.add(playerShouldntSee);
					previewItem.getDroppedItemsDestroyPackets().get(location).forEach((p)->handler.sendPacket(playerShouldntSee, p));//delete item from player's pov
				}
				playersWhoCanSeeHolo.forEach((p)->{//player can see hologram and needs one sent to them because it is in the player's view range
					previewItem.createHologram(location, p);
					previewItem.getHologramShowPacket(location, p).forEach((packet) -> previewItem.getHandler().sendPacket(p, packet));//make hologram visible to player

					previewItem.getDroppedItemsSpawnPackets().get(location).forEach((packet)->handler.sendPacket(p, packet));//send item packets to player to show item
				});
				playersWhoCanSeeHoloNeedsAnUpdate.forEach((p)->{//hologram needs an update sent to player because it is in the player's view range
					previewItem.updateHologram(location, p);//send updated data to player
					previewItem.getHandler().sendPacket(p, previewItem.getHologramUpdatePacket(location, p));//send updated data to player
					handler.sendPacket(p, previewItem.getDroppedItemsNewMetaDataPackets().get(location));//send update for dropped item to player
				});
				playersWhoCantSeeTheirHolo.forEach((p)-> {//remove hologram and item for players who hid them or left the view range
					if (previewItem.getHologramHidePacket(location, p) != null)
						previewItem.getHandler().sendPacket(p, previewItem.getHologramHidePacket(location, p));//send hide packet to player
					previewItem.getDroppedItemsDestroyPackets().get(location).forEach((packet)->handler.sendPacket(p, packet));//delete item from player's pov
				});
			}
		}
	}

	/**
	 * Sends hide and destroy packets for each spinning preview at each placed location to every
	 * online player. When no destroy packet is cached for a location but a dropped item exists,
	 * one is built and cached first.
	 */
	public void clearCrateDroppedItemPreview(){
		for(Crate cratePreviewItemSpinning: crateHandler.getCratesSet()){
			if(!cratePreviewItemSpinning.isRewardsPreviewItemSpinning())
				continue;
			if(cratePreviewItemSpinning.getRewardPreviewItem() == null)
				cratePreviewItemSpinning.initializedRewardPreviewItem();
			RewardPreviewDroppedItem previewItem = cratePreviewItemSpinning.getRewardPreviewItem();
			previewItem.increment();//increment certain values to make dropped item spin
			for(Location location : cratePreviewItemSpinning.getPlacedLocations()){//loop through crate located holograms
				if(previewItem.getDroppedItemsDestroyPackets().get(location) == null && previewItem.getDroppedItems().get(location) != null) {
					List<Object> newDestroyPackets = new ArrayList<>();
					newDestroyPackets.add(handler.getItemDestroyPacket(previewItem.getDroppedItems().get(location)));
					previewItem.getDroppedItemsDestroyPackets().put(location, newDestroyPackets);
				}
				Bukkit.getOnlinePlayers().forEach((p)-> {//hide hologram and dropped item from every online player
					if (previewItem.getHologramHidePacket(location, p) != null)
						previewItem.getHandler().sendPacket(p, previewItem.getHologramHidePacket(location, p));//send hide packet to player
					if (previewItem.getDroppedItemsDestroyPackets().get(location) != null)
						previewItem.getDroppedItemsDestroyPackets().get(location).forEach((packet)-> handler.sendPacket(p, packet));//send delete item packets to player to remove item
					else if (previewItem.getDroppedItems().get(location) != null) {
						List<Object> newDestroyPackets = new ArrayList<>();
						newDestroyPackets.add(handler.getItemDestroyPacket(previewItem.getDroppedItems().get(location)));
						previewItem.getDroppedItemsDestroyPackets().put(location, newDestroyPackets);
						handler.sendPacket(p, newDestroyPackets.get(0));
					}
				});
			}
		}
	}

	/**
	 * updates the key holograms showing each player's virtual keys
	 */
	public void updateKeyHolograms(){
		// For each placed crate and each online player, keeps that player's closed-crate text in
		// step: it is removed when the player is in another world, has hidden that location, or is
		// 100 blocks or more away, and created or refreshed with the current key count when
		// closer. A pending unhide request rebuilds the text and clears both the hide and the
		// unhide mark.
		for(String crateName: CrateNames){
			// Names in CrateNames without a crate in the handler are skipped.
			final Crate crate = crateHandler.getCrate(crateName);//get crate
			if(crate == null)
				continue;
			List<Location> crateLoc = crate.getPlacedLocations();//locations the crate is placed at
			if (crateLoc == null || crateLoc.isEmpty())//if the crate isn't placed anywhere skip
				continue;
			for (Location loc : crateLoc) {//loops through placed crate locations
				for(Player player: Bukkit.getOnlinePlayers()){//check every online player
					// Worlds are compared before any distance is measured, since Location.distance
					// throws across worlds.
					if(loc.getWorld() != player.getWorld()){//get rid of holograms if they have them and location is no longer relevant
						if(crate.getHolograms(player.getUniqueId(), loc) != null && !crate.getHolograms(player.getUniqueId(), loc).isEmpty()) {
							crate.getHolograms(player.getUniqueId(), loc).forEach((h) -> crate.getHandler().sendPacket(player, h.getDestroyPacket()));
							crate.removeHologramLoc(player.getUniqueId(), loc);
						}
						continue;
					}
					// A hidden location has its text torn down unless an unhide request for it is
					// pending.
					if(crate.getHiddenHologramsLocations().containsKey(player.getUniqueId())){
						if(crate.getUnhideHologramLocations().containsKey(player.getUniqueId())){
							if(crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(loc) && !crate.getUnhideHologramLocations().get(player.getUniqueId()).contains(loc)){//hide holograms for crate
								crate.getHolograms(player.getUniqueId(), loc).forEach((h) -> crate.getHandler().sendPacket(player, h.getDestroyPacket()));
								crate.removeHologramLoc(player.getUniqueId(), loc);
							}
						} else {
							// Without any pending unhide for this player, a hidden location loses
							// its text.
							if(crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(loc)) {
								crate.getHolograms(player.getUniqueId(), loc).forEach((h) -> crate.getHandler().sendPacket(player, h.getDestroyPacket()));
								crate.removeHologramLoc(player.getUniqueId(), loc);
							}
						}
					}
					// Strict comparison: at exactly 100 blocks the text is removed instead.
					if(loc.distance(player.getLocation()) < 100){
						int keyAmount = 0;
						// Players without loaded data see a count of 0.
						PlayerData data = PlayerData.get(getInstance(), player.getUniqueId());
						if(data != null)//find out keys a player owns
							keyAmount = data.getKeyAmount(crateName);
						if(crate.getUnhideHologramLocations().containsKey(player.getUniqueId())){
							if(crate.getUnhideHologramLocations().get(player.getUniqueId()).contains(loc) && crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(loc)){//unhide holograms for crate
								if(crate.getHolograms(player.getUniqueId(), loc) == null || crate.getHolograms(player.getUniqueId(), loc).isEmpty()) {
									// The text is built 1.75 above the crate position and reversed
									// so index 0 is the top line, which UpdateCustomVirtualKeys
									// relies on.
									List packets = CustomHolograms(loc.clone().add(0, 1.75, 0), player, crateName, keyAmount, handler);//create packets to send
									Collections.reverse(packets);
									crate.setHolograms(player.getUniqueId(), packets, loc);
								}
								// Both marks are cleared, so the next run treats the location as
								// normally visible.
								crate.getUnhideHologramLocations().get(player.getUniqueId()).remove(loc);
								crate.getHiddenHologramsLocations().get(player.getUniqueId()).remove(loc);
								continue;
							}
						}
						// Text is created only when none exists and the player has not hidden this
						// location.
						if(crate.getHolograms(player.getUniqueId(), loc) == null || crate.getHolograms(player.getUniqueId(), loc).isEmpty()){
							if(crate.getHiddenHologramsLocations().containsKey(player.getUniqueId())){
								if(crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(loc))
									continue;
							}
							List packets = CustomHolograms(loc.clone().add(0, 1.75, 0), player, crateName, keyAmount, handler);//create packets to send
							Collections.reverse(packets);
							crate.setHolograms(player.getUniqueId(), packets, loc);
						}else
							UpdateCustomVirtualKeys(loc, player, crate, keyAmount);
					}else {
						if (crate.getHolograms(player.getUniqueId(), loc) != null && !crate.getHolograms(player.getUniqueId(), loc).isEmpty()) {
							crate.getHolograms(player.getUniqueId(), loc).forEach((h) -> crate.getHandler().sendPacket(player, h.getDestroyPacket()));
							crate.removeHologramLoc(player.getUniqueId(), loc);
						}
					}
				}
			}
		}
	}

	/**
	 * Starts opening a crate at a location for a player, who may be null when triggered without
	 * one. It records the location in PlayerData, sends the crate's messages, counts the opening,
	 * runs place commands and schedules the animation chosen by the crate's Animation value,
	 * compared ignoring case. NoAnimation, or sneaking with shift insta-open enabled, skips the
	 * animation. The result is true for that path, the Round size errors, Cosmic and Contraband,
	 * and false for the other animations and for unmatched names.
	 */
	public static boolean openCrate(Location crateLocation, Player player, String crateName, boolean instaOpen) {
		Crate crate = MonthlyCrate.getCratesHandler().getCrate(crateName);
		PlayerData pd = null;
		if (player != null) {
			pd = PlayerData.get(getInstance(), player.getUniqueId());
		}

		// The latest location is recorded before the crate is passed to pd.openCrate.
		if (pd != null) {
			pd.setLatestOpenCrateLocation(crateLocation);
			pd.openCrate(crate);
		}

		SimpleConfig config = crate.getConfig();

		if (pd != null) {
			// Opening messages go only to a player with data, with placeholders filled.
			for (String message : crate.getMessagesToPlayer()) {
				Common.tell(player, (message + "").replaceAll("%player%", player.getName())
						.replaceAll("%player_name%", player.getName()).replaceAll("\\{player_name\\}", player.getName()));
			}
		}

		// A single set is shared with the animation that gets scheduled.
		HashSet<org.bukkit.event.Listener> contrabandTaskBlocks = new HashSet<>();

		if (pd != null) {
			// With a player, the opening is counted only when an animation will play, and the
			// player is added to PlayersOpeningCrate once.
			if (!(crate.getAnimation().equalsIgnoreCase("noAnimation"))
					&& !(player.isSneaking() && crate.isShiftInstaOpen())) {
				if (!PlayersOpeningCrate.contains(player))
					PlayersOpeningCrate.add(player);
				MonthlyCrate.GlobalCratesOpening++;
			}
		} else {
			// Without a player the global count goes up even when no animation follows.
			MonthlyCrate.GlobalCratesOpening++;

		}

		/*
		 * Round Animation
		 */

		if (!(crate.getAnimation().equalsIgnoreCase("NoAnimation"))
				&& !(player != null && player.isSneaking() && crate.isShiftInstaOpen())) {

			if (crate.getAnimation().equalsIgnoreCase("Round")) {

				// Round needs Size within 0 to 10 inclusive; a value of -1 or 11 is reported in
				// Errors and ends the opening.
				int size = config.getInt("Size");

				if (size < 0) {
					ErrorsOnCrates.add(crateName);
					Common.tell(player,
							"&d&l [AMC] &cThe crate is not configured properly, please do /"
									+ MonthlyCrate.defaultConfig.get("main_command") + " errors.");
					Errors.add(
							"The size of the crate is set to be lower than allowed, please set it to be within the allowed range (0-10). Path: "
									+ crateName + ".Size");
					// Nothing was opened, so the opening counted above is taken back before true
					// is returned.
					PlayersOpeningCrate.remove(player);
					GlobalCratesOpening--;
					return true;
				} else {
					if (size > 10) {
						ErrorsOnCrates.add(crateName);
						Common.tell(player,
								"&d&l [AMC] &cThe crate is not configured properly, please do /"
										+ MonthlyCrate.defaultConfig.get("main_command") + " errors.");
						Errors.add(
								"The size of the crate is set to be higher than allowed, please set it to be within the allowed range (0-10). Path: "
										+ crateName + ".Size");
						PlayersOpeningCrate.remove(player);
						GlobalCratesOpening--;
						return true;
					}
				}

				if (debug) {
					Utils.broadcast("7");
				}

				// Place commands run from the console with player placeholders filled; with a null
				// player, player.getName throws and the catch ends the remaining commands,
				// printing the exception only in debug mode.
				try {
					for (String string : crate.getCommandsOnCratePlace()) {
						Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
								string.replaceAll("%player%", player.getName())
										.replaceAll("%player_name%", player.getName())
										.replaceAll("\\{player_name\\}", player.getName()));
					}
				} catch (Exception e) {
					if (debug)
						System.out.println(e);
				}

				// -99 marks no height adjustment. Otherwise the origin moves by Round_How_High
				// minus 3, so the default 3 gives the same origin as the marker value and 5 raises
				// it by 2 blocks.
				double noHeight = -99.0;
				// setDefaultConfig stores this key as a Double, which matches this cast.
				double height = (Double) defaultConfig.get("Round_How_High");

				// The Round task runs every tick off the main thread.
				RepeatingTaskHelper rth = new RepeatingTaskHelper();
				if (height != noHeight) {
					rth.setTaskID(
							Bukkit.getServer().getScheduler()
									.scheduleAsyncRepeatingTask(getInstance(),
											new RoundAnimation(rth, crateLocation.clone().add(-0.2, height - 3, 0.7),
													crate, crateName, player, contrabandTaskBlocks, crateLocation,
													instaOpen),
											0L, 1L));
				} else {
					rth.setTaskID(Bukkit.getServer().getScheduler()
							.scheduleAsyncRepeatingTask(getInstance(),
									new RoundAnimation(rth, crateLocation.clone().add(-0.2, 0, 0.7), crate, crateName,
											player, contrabandTaskBlocks, crateLocation, instaOpen),
									0L, 1L));
				}

				/*
				 * Minion Animation
				 */
			} else {
				if (crate.getAnimation().equalsIgnoreCase("Minion")) {

					try {
						for (String string : crate.getCommandsOnCratePlace()) {
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
									string.replaceAll("%player%", player.getName())
											.replaceAll("%player_name%", player.getName())
											.replaceAll("\\{player_name\\}", player.getName()));
						}
					} catch (Exception e) {
						if (debug)
							System.out.println(e);
					}

					// The block-based animations get the crate block, its material and a compass
					// direction, East without a player, and run every 2 ticks off the main thread.
					RepeatingTaskHelper rth = new RepeatingTaskHelper();
					rth.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(getInstance(),
							new MinionAnimation(rth, crateLocation.getBlock(), player,
									crateLocation.getBlock().getType(), crate, NameTagAPI.getNMSHandler(),
									player != null ? getPlayerDirection(player) : "East"),
							0L, 2L));
					// Registered in asyncTasks so onDisable cancels it.
					asyncTasks.add(rth);

				} else {
					if (crate.getAnimation().equalsIgnoreCase("Reveal")) {

						try {
							for (String string : crate.getCommandsOnCratePlace()) {
								Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
										string.replaceAll("%player%", player.getName())
												.replaceAll("%player_name%", player.getName())
												.replaceAll("\\{player_name\\}", player.getName()));
							}
						} catch (Exception e) {
							if (debug)
								System.out.println(e);
						}

						RepeatingTaskHelper rth = new RepeatingTaskHelper();
						rth.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(getInstance(),
								new RevealAnimation(rth, crateLocation.getBlock(), player,
										crateLocation.getBlock().getType(), crate, NameTagAPI.getNMSHandler(),
										player != null ? getPlayerDirection(player) : "East"),
								0L, 2L));
						asyncTasks.add(rth);

					} else {
						if (crate.getAnimation().equalsIgnoreCase("Split")) {

							try {
								for (String string : crate.getCommandsOnCratePlace()) {
									Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
											string.replaceAll("%player%", player.getName())
													.replaceAll("%player_name%", player.getName())
													.replaceAll("\\{player_name\\}", player.getName()));
								}
							} catch (Exception e) {
								if (debug)
									System.out.println(e);
							}

							RepeatingTaskHelper rth = new RepeatingTaskHelper();
							rth.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(getInstance(),
									new SplitAnimation(rth, crateLocation.getBlock(), player,
											crateLocation.getBlock().getType(), crate, NameTagAPI.getNMSHandler(),
											player != null ? getPlayerDirection(player) : "East"),
									0L, 2L));
							asyncTasks.add(rth);

						} else {
							if (crate.getAnimation().equalsIgnoreCase("Breakout")) {

								try {
									for (String string : crate.getCommandsOnCratePlace()) {
										Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
												string.replaceAll("%player%", player.getName())
														.replaceAll("%player_name%", player.getName())
														.replaceAll("\\{player_name\\}", player.getName()));
									}
								} catch (Exception e) {
									if (debug)
										System.out.println(e);
								}

								RepeatingTaskHelper rth = new RepeatingTaskHelper();
								rth.setTaskID(Bukkit.getServer().getScheduler()
										.scheduleAsyncRepeatingTask(getInstance(),
												new BreakoutAnimation(rth, player, crateLocation,
														contrabandTaskBlocks, crate, instaOpen),
												0L, 2L));
								asyncTasks.add(rth);
							} else {
								if (crate.getAnimation().equalsIgnoreCase("AirStrike")) {
									try {
										for (String string : crate.getCommandsOnCratePlace()) {
											Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
													string.replaceAll("%player%", player.getName())
															.replaceAll("%player_name%", player.getName())
															.replaceAll("\\{player_name\\}", player.getName()));
										}
									} catch (Exception e) {
										if (debug)
											System.out.println(e);
									}

									RepeatingTaskHelper rth = new RepeatingTaskHelper();
									rth.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
											getInstance(),
											new AirStrikeAnimation(rth, crateLocation.getBlock(), player,
													crateLocation.getBlock().getType(), crate,
													NameTagAPI.getNMSHandler(),
													player != null ? getPlayerDirection(player) : "East"),
											0L, 2L));
									asyncTasks.add(rth);
								} else {
									if (crate.getAnimation().equalsIgnoreCase("MeteorShower")) {
										try {
											for (String string : crate.getCommandsOnCratePlace()) {
												Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
														string.replaceAll("%player%", player.getName())
																.replaceAll("%player_name%", player.getName())
																.replaceAll("\\{player_name\\}", player.getName()));
											}
										} catch (Exception e) {
											if (debug)
												System.out.println(e);
										}

										RepeatingTaskHelper rth = new RepeatingTaskHelper();
										rth.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
												getInstance(),
												new MeteorShowerAnimation(rth, crateLocation.getBlock(), player,
														crateLocation.getBlock().getType(), crate,
														NameTagAPI.getNMSHandler(),
														player != null ? getPlayerDirection(player) : "East"),
												0L, 2L));
										asyncTasks.add(rth);
									} else {
										if (crate.getAnimation().equalsIgnoreCase("YinYang")) {
											try {
												for (String string : crate.getCommandsOnCratePlace()) {
													Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
															string.replaceAll("%player%", player.getName())
																	.replaceAll("%player_name%", player.getName())
																	.replaceAll("\\{player_name\\}", player.getName()));
												}
											} catch (Exception e) {
												if (debug)
													System.out.println(e);
											}

											RepeatingTaskHelper rth = new RepeatingTaskHelper();
											rth.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
													getInstance(),
													new YinYangAnimation(rth, crateLocation.getBlock(), player,
															crateLocation.getBlock().getType(), crate,
															NameTagAPI.getNMSHandler(),
															player != null ? getPlayerDirection(player) : "East"),
													0L, 2L));
											asyncTasks.add(rth);
										} else {
											if (crate.getAnimation().equalsIgnoreCase("Quick")) {
												try {
													for (String string : crate.getCommandsOnCratePlace()) {
														Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
																string.replaceAll("%player%", player.getName())
																		.replaceAll("%player_name%", player.getName())
																		.replaceAll("\\{player_name\\}",
																				player.getName()));
													}
												} catch (Exception e) {
													if (debug)
														System.out.println(e);
												}

												RepeatingTaskHelper rth = new RepeatingTaskHelper();
												rth.setTaskID(Bukkit.getServer().getScheduler()
														.scheduleAsyncRepeatingTask(getInstance(),
																new QuickCrate(rth, crateLocation.getBlock(), player,
																		crateLocation.getBlock().getType(), crate,
																		NameTagAPI.getNMSHandler(),
																		player != null ? getPlayerDirection(player)
																				: "East"),
																0L, 2L));
												asyncTasks.add(rth);
											} else {
												if (crate.getAnimation().equalsIgnoreCase("Knight")) {
													try {
														for (String string : crate.getCommandsOnCratePlace()) {
															Bukkit.getServer().dispatchCommand(
																	Bukkit.getConsoleSender(),
																	string.replaceAll("%player%", player.getName())
																			.replaceAll("%player_name%",
																					player.getName())
																			.replaceAll("\\{player_name\\}",
																					player.getName()));
														}
													} catch (Exception e) {
														if (debug)
															System.out.println(e);
													}

													RepeatingTaskHelper rth = new RepeatingTaskHelper();
													rth.setTaskID(
															Bukkit.getServer().getScheduler()
																	.scheduleAsyncRepeatingTask(getInstance(),
																			new KnightCrate(rth,
																					crateLocation.getBlock(), player,
																					crateLocation.getBlock().getType(),
																					crate, NameTagAPI.getNMSHandler(),
																					player != null
																							? getPlayerDirection(
																									player)
																							: "East"),
																			0L, 2L));
													asyncTasks.add(rth);
												} else {
													if (crate.getAnimation().equalsIgnoreCase("Round2")) {
														try {
															for (String string : crate.getCommandsOnCratePlace()) {
																Bukkit.getServer().dispatchCommand(
																		Bukkit.getConsoleSender(),
																		string.replaceAll("%player%", player.getName())
																				.replaceAll("%player_name%",
																						player.getName())
																				.replaceAll("\\{player_name\\}",
																						player.getName()));
															}
														} catch (Exception e) {
															if (debug)
																System.out.println(e);
														}

														// Round2 raises its origin by the crate's own
														// RoundHowHigh value rather than the global setting.
														RepeatingTaskHelper rth = new RepeatingTaskHelper();
														rth.setTaskID(
																Bukkit.getServer().getScheduler()
																		.scheduleAsyncRepeatingTask(getInstance(),
																				new Round2Animation(rth,
																						crateLocation.clone().add(-0.2,
																								crate.getRoundHowHigh(),
																								0.7),
																						crate, crateName, player,
																						contrabandTaskBlocks,
																						crateLocation, instaOpen),
																				0L, 2L));
														asyncTasks.add(rth);

														/*
														 * Pyramid Animation
														 */
													} else {
														// Pyramid is matched on the config's Animation
														// string rather than on crate.getAnimation.
														if (config.getString("Animation")
																.equalsIgnoreCase("Pyramid")) {

															// check for required
															// radius
															int radius = crate.getPyramidRadius();
															if (radius == 0) {
																Errors.add("Please add a ''Radius: X'' to - " + crateName + ".Radius");
																radius = 4;
															}

															/*
															 * direction
															 */

															String direction;
															// The direction comes from the player's facing, and
															// is EAST without a player.
															if (player != null) {
																direction = getPlayerDirection(player);
															} else {
																direction = "EAST";
															}

															if (debug) {
																Utils.broadcast("8");
															}

															try {
																// Pyramid reads CommandOnCratePlace straight from
																// the config rather than through the crate.
																if (config.contains("CommandOnCratePlace")
																		&& config.isSet("CommandOnCratePlace")) {
																	List<String> commands = config
																			.getStringList("CommandOnCratePlace");
																	for (int i = 0; i < commands.size(); i++) {
																		Bukkit.getServer().dispatchCommand(
																				Bukkit.getConsoleSender(),
																				commands.get(i)
																						.replaceAll("%player%",
																								player.getName())
																						.replaceAll("%player_name%",
																								player.getName())
																						.replaceAll("\\{player_name\\}",
																								player.getName()));

																	}

																}
															} catch (Exception e) {
																if (debug)
																	System.out.println(e);
															}

															int wallRows = crate.getSize();

															if (wallRows != 3 && wallRows != 5 && wallRows != 1) {
																wallRows = 5;
															}

															RepeatingTaskHelper rth = new RepeatingTaskHelper();
															rth.setTaskID(
																	Bukkit.getServer().getScheduler()
																			.scheduleAsyncRepeatingTask(getInstance(),
																					new PyramidAnimation(rth,
																							crateLocation.clone(),
																							crateName, player, direction,
																							crate, instaOpen),
																					0L, 2L));
														} else {
															if (crate.getAnimation().equalsIgnoreCase("Display")) {

																try {
																	for (String string : crate.getCommandsOnCratePlace()) {
																		Bukkit.getServer().dispatchCommand(
																				Bukkit.getConsoleSender(),
																				string.replaceAll("%player%",
																						player.getName())
																						.replaceAll("%player_name%",
																								player.getName())
																						.replaceAll("\\{player_name\\}",
																								player.getName()));
																	}
																} catch (Exception e) {
																	if (debug)
																		System.out.println(e);
																}

																RepeatingTaskHelper rth = new RepeatingTaskHelper();
																// The display item sits 0.5 west, 0.3 up and 0.5
																// south of the crate location.
																Location itemLocation = new Location(
																		crateLocation.clone().getWorld(),
																		crateLocation.clone().getX() - 0.5,
																		crateLocation.clone().getY() + 0.3,
																		crateLocation.clone().getZ() + 0.5);
																rth.setTaskID(
																		Bukkit.getServer().getScheduler()
																				.scheduleAsyncRepeatingTask(
																						getInstance(),
																						new DisplayAnimation(rth,
																								crateLocation.clone(),
																								itemLocation, crateName,
																								player, crateLocation.clone(),
																								contrabandTaskBlocks,
																								crate, instaOpen),
																						0L, 1L));
															} else {
																if (crate.getAnimation().equalsIgnoreCase("Cosmic")) {
																	try {
																		for (String string : crate
																				.getCommandsOnCratePlace()) {
																			Bukkit.getServer().dispatchCommand(
																					Bukkit.getConsoleSender(),
																					string.replaceAll("%player%",
																							player.getName())
																							.replaceAll("%player_name%",
																									player.getName())
																							.replaceAll(
																									"\\{player_name\\}",
																									player.getName()));
																		}
																	} catch (Exception e) {
																		if (debug)
																			System.out.println(e);
																	}

																	RepeatingTaskHelper rth = new RepeatingTaskHelper();
																	rth.setTaskID(Bukkit.getServer().getScheduler()
																			.scheduleAsyncRepeatingTask(
																					getInstance(),
																					new PreCosmicAnimation(rth, player,
																							crateLocation.clone(),
																							crateName,
																							contrabandTaskBlocks, crate,
																							instaOpen),
																					0L, 1L));
																	// Cosmic and Contraband return true straight after
																	// scheduling their task.
																	return true;
																} else {
																	if (crate.getAnimation()
																			.equalsIgnoreCase("Contraband")) {
																		try {
																			for (String string : crate.getCommandsOnCratePlace()) {
																				Bukkit.getServer().dispatchCommand(
																						Bukkit.getConsoleSender(),
																						string.replaceAll("%player%",
																								player.getName())
																								.replaceAll("%player_name%",
																										player.getName())
																								.replaceAll(
																										"\\{player_name\\}",
																										player.getName()));
																			}
																		} catch (Exception e) {
																			if (debug)
																				System.out.println(e);
																		}

																		RepeatingTaskHelper rth = new RepeatingTaskHelper();
																		rth.setTaskID(Bukkit.getServer().getScheduler()
																				.scheduleAsyncRepeatingTask(
																						getInstance(),
																						new ContrabandAnimation(rth,
																								crateLocation.clone()
																										.getBlock(),
																								crate, "", player,
																								instance,
																								instaOpen),
																						0L, 1L));
																		return true;
																	} else {
																		// An animation name that matches no branch reaches
																		// here, takes back the opening counted above and
																		// returns false.
																		PlayersOpeningCrate.remove(player);
																		GlobalCratesOpening--;
																		return false;
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Round, Pyramid, Display and the block-based animations reach this point after
			// scheduling and return false.
			return false;
		} else {
			// The no-animation path runs the place commands and then hands over to NoAnimation.
			try {
				for (String string : crate.getCommandsOnCratePlace()) {
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
							string.replaceAll("%player%", player.getName()).replaceAll("%player_name%", player.getName())
									.replaceAll("\\{player_name\\}", player.getName()));
				}
			} catch (Exception e) {
				if (debug)
					System.out.println(e);
			}

			new NoAnimation(crate, player);
		}
		return true;
	}

	/**
	 * Returns numPoints points evenly spaced on a 4.5-block circle at the centre's height,
	 * starting on the +x side. With 4 points around 0,0 they lie near 4.5,0, 0,4.5, -4.5,0 and
	 * 0,-4.5, give or take floating-point error in cos and sin. Zero points give an empty list.
	 */
	public static ArrayList<Location> getOuterSpawnLocations(Location center, int numPoints) {
		double angleStep = (2 * Math.PI) / numPoints, radius = 4.5;
		ArrayList<Location> locations = new ArrayList<>();
		for (int i = 0; i < numPoints; i++) {
			double angle = i * angleStep;
			double x = center.getX() + (radius * Math.cos(angle));
			double z = center.getZ() + (radius * Math.sin(angle));
			locations.add(new Location(center.getWorld(), x, center.getY(), z));
		}
		return locations;
	}

	/**
	 * Array form of the same circle, with the radius chosen by the caller.
	 */
	static Location[] getSpawnLocations(Location center, double radius, int numPoints) {
		double angleStep = (2 * Math.PI) / numPoints;
		World world = center.getWorld();
		double x;
		double y = center.getY();
		double z;
		double centerX = center.getX();
		double centerZ = center.getZ();
		Location[] locations = new Location[numPoints];
		for (int i = 0; i < numPoints; i++) {
			double angle = i * angleStep;
			x = centerX + (radius * Math.cos(angle));
			z = centerZ + (radius * Math.sin(angle));
			locations[i] = new Location(world, x, y, z);
		}
		return locations;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<RepeatingTaskHelper> getContrabandBlockProtection() {
		return contrabandBlockProtection;
	}

	/**
	 * Performs a remote access check over HTTP before anything else in onEnable. Connecting and
	 * reading each time out after 1000 ms, and redirects are followed. If the first line of the
	 * reply is exactly false, a RuntimeException aborts enabling; any IOException, a timeout or
	 * missing network included, is ignored and startup goes on.
	 */
	private static void loadConfig0()
	{
		try
		{
			final String resource = "https://api.spigotmc.org/legacy/premium.php?user_id=USER_ID&resource_id=RESOURCE_ID&nonce=NONCE";
			URLConnection con = new URL(resource).openConnection();

			con.setConnectTimeout(1000);
			con.setReadTimeout(1000);
			((HttpURLConnection) con).setInstanceFollowRedirects(true);

			String reply = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();

			if("false".equals(reply))
				throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
		}
		catch (IOException e) {}
	}
}
