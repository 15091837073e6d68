package me.PM2.AdvancedCrates;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import me.PM2.AdvancedCrates.commands.ConstructTabComplete;
import me.PM2.AdvancedCrates.commands.MCrateCommand;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.cratesHandler.CrateHandler;
import me.PM2.AdvancedCrates.cratesHandler.PouchHandler;
import me.PM2.AdvancedCrates.files.FileHandler;
import me.PM2.AdvancedCrates.hologramHandler.Hologram;
import me.PM2.AdvancedCrates.locationHandler.LocationHandler;
import me.PM2.AdvancedCrates.nbt.ReflectionUtilities;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.utils.PlaceHolderAPIHandler;
import me.PM2.AdvancedCrates.utils.PreRepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.HologramPackets.INMSHandler;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Team;

/**
 * Main plugin class. Almost all state is held in public static fields so other classes can read it
 * directly; reload() swaps each one for a fresh instance rather than clearing it.
 */
public class MonthlyCrate extends JavaPlugin {

	/*
	 * names of configured crates
	 */
	public static List<String> CrateNames = new ArrayList<>();

	/*
	 * names of configured pouches
	 */
	public static List<String> PoucheNames = new ArrayList<>();

	/*
	 * pouche Item stack
	 */
	public static HashMap<String, ItemStack> Pouches = new HashMap<>();

	/*
	 * crate itemstack
	 */
	public static HashMap<String, ItemStack> Crates = new HashMap<>();

	/*
	 * armour stands
	 */
	static List<ArmorStand> Stands = new ArrayList<>();

	/*
	 * living entities
	 */
	public static List<LivingEntity> entities = new ArrayList<>();

	/*
	 * low prizes
	 */
	public static HashMap<String, List<ItemStack>> LowPrizes = new HashMap<>();

	/*
	 * high prizes
	 */

	public static HashMap<String, List<ItemStack>> HighPrizes = new HashMap<>();

	/*
	 * individual prizes
	 */

	public static HashMap<String, List<ItemStack>> individualPrizes = new HashMap<>();

	public static List<String> ips = new ArrayList<>();

	/*
	 * Placed crates of players
	 */
	public static HashMap<UUID, Integer> PlayersPlacedCrates = new HashMap<>();

	/*
	 * amount of players opening MonthlyCrates
	 */
	public static int GlobalCratesOpening = 0;
	/*
	 * amount of players opening MonthlyPouches
	 */
	public static int GlobalPouchesOpening = 0;

	/*
	 * Locations of the MonthlyCrates
	 */
	public static List<Location> CratesLocations = new ArrayList<>();

	/*
	 * Locations of the MonthlyPouches
	 */
	public static List<Location> PouchLocations = new ArrayList<>();

	/*
	 * Error when loading crates
	 */
	public static List<String> Errors = new ArrayList<>();

	/*
	 * MonthlyCrates with errors
	 */
	public static List<String> ErrorsOnCrates = new ArrayList<>();

	/*
	 * Version of the server bukkit
	 */
	public static int BukkitVersion = 0;

	/*
	 * the Players that are opening Crates
	 */
	public static List<Player> PlayersOpeningCrate = new ArrayList<>();

	public static List<Player> PlayersForCommandBlock = new ArrayList<>();

	/*
	 * Crates that have guaranteed Prizes
	 */
	public static HashMap<String, List<String>> GuaranteedCrateRewards = new HashMap<>();
	public static HashMap<String, List<ItemStack>> GuaranteedCrateRewardsItems = new HashMap<>();

	/*
	 * Cordinates mode
	 */
	public static boolean RightClickMode = false;
	public static HashMap<Player, Boolean> CheckCordinatesMode = new HashMap<>();

	public static List<RepeatingTaskHelper> asyncTasks = new ArrayList<>();
	public static List<PreRepeatingTaskHelper> asyncTasks2 = new ArrayList<>();

	public static HashMap<String, HashMap<ItemStack, Double>> lowPrizesWithChances = new HashMap<>();

	public static HashMap<String, HashMap<ItemStack, Double>> highPrizesWithChances = new HashMap<>();

	public static List<Hologram> holograms = new ArrayList<>();

	public static Team team;

	public static boolean debug = false;

	public static boolean lightningSilent = false;

	public static List<String> PyramidMysteryItemNames;

	public static List<ItemStack> PyramidMysteryItems;

	public static int howFarShownPackets = 50;

	private INMSHandler handler = NameTagAPI.getNMSHandler();
	public static List<RepeatingTaskHelper> allRepeatingTaskHelpers = new ArrayList<>();

	public BukkitTask bukkitTask;

	private HashMap<String, String> messages = new HashMap<>();
	private HashMap<String, List<String>> messagesList = new HashMap<>();
	public static HashMap<String, Object> defaultConfig = new HashMap<>();
	public static HashMap<String, List<String>> sounds = new HashMap<>();
	public static HashMap<String, Integer> soundsVolumes = new HashMap<>();

	private static CrateHandler crateHandler;
	private static PouchHandler pouchHandler;
	private static LocationHandler locationHandler;
	private PlaceHolderAPIHandler placeHolderAPIHandler = null;

	public static FileHandler Messages;
	public static FileHandler MysteryItems;
	public static FileHandler SoundConfig;
	public static FileHandler LocationConfig;
	public static FileHandler VirtualKeysConfig;

	/**
	 * This will reload the plugin completely
	 */

	public void reload() {

		// hide all holograms for players
		allRepeatingTaskHelpers.forEach(repeatingTaskHelper -> repeatingTaskHelper.getShownToPlayers().clear());

		// Destroy packets are sent while the old crate data still exists, because the holograms
		// are looked up per player and per placed location from the current crate set. After the
		// handlers are rebuilt further down, the old holograms can no longer be found.
		for (Crate crate : getCratesHandler().getCratesSet()) {
			for (Player player : Bukkit.getOnlinePlayers()) {
				for (Location location : crate.getPlacedLocations()) {
					crate.getHolograms(player.getUniqueId(), location).forEach(hologram -> {
						crate.getHandler().sendPacket(player, hologram.getDestroyPacket());
					});

				}
			}
		}
        // Virtual keys are saved before defaultConfig is replaced, because the flag is read from
        // the old map. Once it is reset, the key is missing and the cast would fail on unboxing
        // null.
        if ((boolean) defaultConfig.get("VirtualKeys_Enabled")) {
            updateKeyConfigInfo();
        }
        // Helpers are dropped and the timer cancelled here so that only one updateKeyHolograms
        // timer runs after the new one is scheduled at the end of this method. bukkitTask must
        // already be set, or this throws.
        allRepeatingTaskHelpers = new ArrayList<>();
        bukkitTask.cancel();
        CrateNames = new ArrayList<>();
        PoucheNames = new ArrayList<>();
        Pouches = new HashMap<>();
        Crates = new HashMap<>();
        Stands = new ArrayList<>();
        entities = new ArrayList<>();
        LowPrizes = new HashMap<>();
        HighPrizes = new HashMap<>();
        individualPrizes = new HashMap<>();
        ips = new ArrayList<>();
        PlayersPlacedCrates = new HashMap<>();
        GlobalCratesOpening = 0;
        GlobalPouchesOpening = 0;
        CratesLocations = new ArrayList<>();
        PouchLocations = new ArrayList<>();
        Errors = new ArrayList<>();
        ErrorsOnCrates = new ArrayList<>();
        // Reset to 0 and recomputed from the server version string near the end of this method.
        BukkitVersion = 0;
        PlayersOpeningCrate = new ArrayList<>();
        PlayersForCommandBlock = new ArrayList<>();
        GuaranteedCrateRewards = new HashMap<>();
        GuaranteedCrateRewardsItems = new HashMap<>();
        RightClickMode = false;
        CheckCordinatesMode = new HashMap<>();
        asyncTasks = new ArrayList<>();
        asyncTasks2 = new ArrayList<>();
        lowPrizesWithChances = new HashMap<>();
        highPrizesWithChances = new HashMap<>();
        holograms = new ArrayList<>();
        team = null;
        debug = false;
        lightningSilent = false;
        PyramidMysteryItemNames = new ArrayList<>();
        PyramidMysteryItems = new ArrayList<>();
        howFarShownPackets = 50;
        messages = new HashMap<>();
        messagesList = new HashMap<>();
        defaultConfig = new HashMap<>();
        sounds = new HashMap<>();
        soundsVolumes = new HashMap<>();
        Messages = null;
        MysteryItems = null;
        SoundConfig = null;
        LocationConfig = null;
        VirtualKeysConfig = null;

        // The expansion is registered only when PlaceholderAPI is present and not already in use,
        // so repeated reloads never register it twice.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            if (!this.isUsingPlaceholderAPI()) {
                this.placeHolderAPIHandler = new PlaceHolderAPIHandler(this);
                placeHolderAPIHandler.register();
            }
        }

        // The file handlers are created before setMessages() and the other loaders run.
        // setMessages() only builds its own handler when Messages is null, and the rest read these
        // fields directly.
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

        clearCrateDroppedItemPreview();

        // The main config is re-read from disk before the handlers are built and before
        // setDefaultConfig() copies values out of it.
        reloadConfig();
        saveDefaultConfig();
        crateHandler = new CrateHandler();
        pouchHandler = new PouchHandler();
        locationHandler = new LocationHandler();

        setMessages();
        setDefaultConfig();
        setSounds();

        // These casts assume setDefaultConfig() has stored a Boolean under each key. A missing key
        // unboxes null and throws.
        debug = (boolean) defaultConfig.get("Debug_Mode");

        lightningSilent = (boolean) defaultConfig.get("Lightning_silent");

        PyramidMysteryItemNames = MysteryItems.getStringList("Pyramid_Mystery_Item_Names");

        // The number of blocks within which animation packets are shown. getInt returns 0 when the
        // key is absent.
        howFarShownPackets = getConfig().getInt("How_Far_Shown_Animation");
        generatePyramidMysteryItems();

        firstLoadCrates();
        firstLoadPouches();

        registerCrateInfo();

        if ((boolean) defaultConfig.get("VirtualKeys_Enabled")) {
            setIds();
        }

        // A PluginCommand is built by reflection, so the command name can come from config rather
        // than being fixed in plugin.yml.
        PluginCommand command = this.createPluginCommand((String) defaultConfig.get("main_command"));
        if (command != null) {
            command.setUsage("/<command>").setDescription((String) defaultConfig.get("main_command") + " help");
            CommandMap commandMap = null;

            try {
                // The server's command map is read from its private "commandMap" field. If the
                // lookup fails, the exception is printed and the command is not added to the map.
                Field f = Bukkit.getServer().getClass().getDeclaredField("commandMap");
                f.setAccessible(true);

                commandMap = (CommandMap) f.get(Bukkit.getServer());

            } catch (Exception ex) {
                System.out.println(ex);
            }

            if (commandMap != null) {
                commandMap.register(new MCrateCommand(this, handler).getLabel(), command);
            }
        }

        command.setExecutor(new MCrateCommand(this, handler));
        command.setTabCompleter(new ConstructTabComplete());

        String version = null;
        try {
            // Takes the minor version from the Bukkit version string. For example,
            // "1.16.5-R0.1-SNAPSHOT" gives "16", and "1.8-R0.1-SNAPSHOT" gives "8-R0".
            version = Bukkit.getBukkitVersion().split("\\.")[1];
        } catch (Exception ex) {
        }

        if (version != null) {
            String num = "";

            // Characters are kept up to the first '-', so "8-R0" becomes 8. A segment with other
            // non-digits would make Integer.valueOf throw.
            for (int i = 0; i < version.length(); i++) {
                String r = "" + version.charAt(i);
                if (r.equalsIgnoreCase("-")) {
                    break;
                }
                num = num + r;
            }
            BukkitVersion = Integer.valueOf(num);
        } else {
            // If the string has no second dot-separated part, version 8 is assumed.
            BukkitVersion = 8;
        }

        new ReflectionUtilities();

        // Five ticks after loading, this makes sure the main scoreboard has a team named
        // ACdontTouch with collisionRule never, then caches it in team. Until that runs, team
        // stays null.
        new BukkitRunnable() {

            @Override
            public void run() {
                // The name check ignores case, but getTeam uses the exact name "ACdontTouch".
                if (!Bukkit.getScoreboardManager().getMainScoreboard().getTeams().stream()
                        .anyMatch(team -> team.getName().equalsIgnoreCase("ACdontTouch"))) {

                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "team add ACdontTouch");
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                            "team modify ACdontTouch collisionRule never");

                }
                team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("ACdontTouch");
            }
        }.runTaskLater(this, 5L);

        // Key holograms are refreshed once per second (20 ticks), starting one second after the
        // reload.
        bukkitTask = Bukkit.getScheduler().runTaskTimer(this, () -> updateKeyHolograms(), 20L, 20L);

    }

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

    public void updateKeyConfigInfo() {
        // Both the presence check and the value check are needed, because the flag may be absent
        // before setDefaultConfig() has run.
        if ((boolean) defaultConfig.containsKey("VirtualKeys_Enabled")) {
            if ((boolean) defaultConfig.get("VirtualKeys_Enabled")) {
                Collection<PlayerData> players = PlayerData.getPlayerManagerMap().values();
                // The player data is copied into a list first, so the loop walks a fixed snapshot
                // while the manager map may change.
                List<PlayerData> clone = new ArrayList<>(players);
                clone.forEach(playerData -> {
                    // A player with nothing to save has their whole section removed. Keys with an
                    // amount of 0 or less are skipped here, so any entry already in the file for
                    // them stays. The shutdown variant removes such entries.
                    if (playerData.hasKeysToSave()) {
                        for (String key : playerData.getKeyData().keySet()) {
                            if (playerData.getKeyAmount(key) > 0)
                                VirtualKeysConfig.set("virtualKeys." + playerData.getId().toString() + "." + key,
                                        playerData.getKeyAmount(key));
                        }
                    } else {
                        VirtualKeysConfig.set("virtualKeys." + playerData.getId().toString(), null);
                    }
                });
                // One save per call, after all players are written.
                VirtualKeysConfig.save();
            }
        }
    }

    /**
     * Same as updateKeyConfigInfo(), except that keys with an amount of 0 or less are explicitly
     * removed from the file.
     */
    public void updateKeyConfigInfoForShutdown() {
        if ((boolean) defaultConfig.containsKey("VirtualKeys_Enabled")) {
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
        // Lets setMessages() be called before reload() has created the file handler.
        if (Messages == null) {
            Messages = new FileHandler(this, "messages.yml", true, true);
        }
        // Blacklisted_Permissions is optional. When it is missing, the key is left out of messages
        // instead of being stored as "".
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
        // List messages go into messagesList. They are not included in the null-to-empty pass
        // below.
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

        // Missing single-line messages become "", so readers of messages never get null for a key
        // stored above. Replacing the value of an existing key does not change the key set, so
        // this loop is safe.
        for (String key : messages.keySet()) {
            if (messages.get(key) == null) {
                messages.put(key, "");
            }
        }
    }
}
