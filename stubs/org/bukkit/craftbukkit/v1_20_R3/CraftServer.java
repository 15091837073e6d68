// Stand-in for CraftBukkit's server (org.bukkit.craftbukkit.v1_20_R3.CraftServer; no Minecraft server here).
package org.bukkit.craftbukkit.v1_20_R3;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_20_R3.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_20_R3.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.v1_20_R3.scoreboard.CraftScoreboardManager;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;

/**
 * The stand-in server: worlds (a "world" exists from the start), online players, plug-ins, the
 * command map, the tick scheduler, scoreboards and the console. Plug-in folders are
 * dataRoot/plugins/NAME.
 */
public final class CraftServer implements Server {
	static {
		if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
			System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
		}
	}

	private final File dataRoot;
	private final Logger logger = Logger.getLogger("Minecraft");
	private final SimpleCommandMap commandMap = new SimpleCommandMap(this);
	private final SimplePluginManager pluginManager = new SimplePluginManager(this, commandMap);
	private final CraftScheduler scheduler = new CraftScheduler();
	private final CraftScoreboardManager scoreboardManager = new CraftScoreboardManager();
	private final ConsoleCommandSender console = new CraftConsoleCommandSender();
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final Map<String, CraftPlayer> players = new LinkedHashMap<>();

	private CraftServer(File dataRoot) {
		this.dataRoot = dataRoot;
	}

	/** Starts a server on the folder (its plug-ins' folders go in dataRoot/plugins) and makes it Bukkit's server. */
	public static CraftServer start(File dataRoot) {
		CraftServer server = new CraftServer(dataRoot);
		new File(dataRoot, "plugins").mkdirs();
		Bukkit.setServer(server);
		server.createWorld(new WorldCreator("world"));
		return server;
	}

	/** Loads and enables the plug-in that plugin.yml on the class path names, as a server does at start. */
	public Plugin loadPlugin() throws Exception {
		PluginDescriptionFile description;
		try (InputStream in = CraftServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			if (in == null) throw new IllegalStateException("no plugin.yml on the class path");
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		return loadPlugin(plugin, description);
	}

	private Plugin loadPlugin(JavaPlugin plugin, PluginDescriptionFile description) {
		plugin.init(this, description, new File(dataRoot, "plugins/" + description.getName()));
		pluginManager.addPlugin(plugin);
		logger.info("Loading " + description.getFullName());
		plugin.onLoad();
		pluginManager.enablePlugin(plugin);
		return plugin;
	}

	/** Makes an empty stand-in plug-in of that name present and enabled (e.g. "PlaceholderAPI", "Citizens", "ItemsAdder"). */
	public Plugin addFakePlugin(String name) {
		return loadPlugin(new JavaPlugin() {
		}, new PluginDescriptionFile(name, "stand-in", JavaPlugin.class.getName()));
	}

	/** A player logs in (op or with the permissions given): the player is online, PlayerJoinEvent is fired and its message shown to all. */
	public CraftPlayer join(String name, boolean op, String... permissions) {
		CraftPlayer player = new CraftPlayer(this, name);
		player.setOp(op);
		for (String permission : permissions) player.addPermission(permission);
		players.put(name, player);
		PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00A7e" + name + " joined the game");
		pluginManager.callEvent(event);
		if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) broadcastMessage(event.getJoinMessage());
		return player;
	}

	/** A player logs out: the open inventory is closed, PlayerQuitEvent fired, and the player is gone. */
	public void quit(CraftPlayer player) {
		player.closeInventory();
		PlayerQuitEvent event = new PlayerQuitEvent(player, "\u00A7e" + player.getName() + " left the game");
		pluginManager.callEvent(event);
		players.remove(player.getName());
		if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) broadcastMessage(event.getQuitMessage());
	}

	/** One server tick: the scheduler runs what is due (sync and async tasks, on this thread). */
	public void tick() {
		scheduler.tick();
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) tick();
	}

	/** Disables the plug-ins, last loaded first. */
	public void shutdown() {
		pluginManager.disablePlugins();
	}

	@Override
	public String getVersion() {
		return "stand-in (MC: 1.20.4)";
	}

	@Override
	public String getBukkitVersion() {
		return "1.20.4-R0.1-SNAPSHOT";
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Collection<CraftPlayer> getOnlinePlayers() {
		return Collections.unmodifiableCollection(players.values());
	}

	@Override
	public Player getPlayer(String name) {
		Player found = getPlayerExact(name);
		if (found != null) return found;
		String lower = name.toLowerCase();
		int delta = Integer.MAX_VALUE;
		for (Player player : players.values()) {
			if (player.getName().toLowerCase().startsWith(lower) && player.getName().length() - lower.length() < delta) {
				found = player;
				delta = player.getName().length() - lower.length();
			}
		}
		return found;
	}

	@Override
	public Player getPlayerExact(String name) {
		for (Player player : players.values()) if (player.getName().equalsIgnoreCase(name)) return player;
		return null;
	}

	@Override
	public Player getPlayer(UUID id) {
		for (Player player : players.values()) if (player.getUniqueId().equals(id)) return player;
		return null;
	}

	@Override
	public OfflinePlayer getOfflinePlayer(String name) {
		Player online = getPlayerExact(name);
		// Always the offline-mode id here; CraftBukkit in online mode looks the name up in known
		// profiles or online, which may block.
		return online != null ? online : new CraftOfflinePlayer(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
	}

	@Override
	public OfflinePlayer getOfflinePlayer(UUID id) {
		Player online = getPlayer(id);
		return online != null ? online : new CraftOfflinePlayer(id, null);
	}

	/** A player who is not online (as far as the server knows, by name or id only). */
	private record CraftOfflinePlayer(UUID getUniqueId, String getName) implements OfflinePlayer {
		@Override
		public boolean isOnline() {
			return getPlayer() != null;
		}

		@Override
		public Player getPlayer() {
			return Bukkit.getPlayer(getUniqueId);
		}
	}

	@Override
	public List<World> getWorlds() {
		return new ArrayList<>(worlds.values());
	}

	@Override
	public World getWorld(String name) {
		return worlds.get(name.toLowerCase());
	}

	@Override
	public World createWorld(WorldCreator creator) {
		return worlds.computeIfAbsent(creator.name().toLowerCase(), key -> new CraftWorld(creator.name()));
	}

	@Override
	public SimplePluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public CraftScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public CraftScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	/** Runs a command line (without the slash): a plug-in's command, else a built-in one; else "Unknown command". */
	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		if (commandMap.dispatch(sender, commandLine)) return true;
		if (builtInCommand(sender, commandLine.trim().split(" +"))) return true;
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
		return false;
	}

	/** The game's own commands the plug-in sends: team add NAME, team modify NAME OPTION VALUE. */
	private boolean builtInCommand(CommandSender sender, String[] args) {
		if (!args[0].equalsIgnoreCase("team") || args.length < 3) return false;
		Scoreboard scoreboard = scoreboardManager.getMainScoreboard();
		if (args[1].equals("add")) {
			if (scoreboard.getTeam(args[2]) != null) sender.sendMessage("\u00A7cA team already exists by that name");
			else {
				scoreboard.registerNewTeam(args[2]);
				sender.sendMessage("Created team [" + args[2] + "]");
			}
			return true;
		}
		if (args[1].equals("modify") && args.length >= 5) {
			if (scoreboard.getTeam(args[2]) == null) sender.sendMessage("\u00A7cUnknown team '" + args[2] + "'");
			else sender.sendMessage("Set " + args[3] + " of team [" + args[2] + "] to " + args[4]);
			return true;
		}
		return false;
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		return new CraftInventory(owner, size, title);
	}

	@Override
	public int broadcastMessage(String message) {
		console.sendMessage(message);
		for (CraftPlayer player : players.values()) player.sendMessage(message);
		return players.size();
	}
}
