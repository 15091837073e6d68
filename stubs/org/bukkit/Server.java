// Stand-in for the Bukkit API's org.bukkit.Server (no Minecraft server here).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
	String getVersion();
	String getBukkitVersion();
	Logger getLogger();
	Collection<? extends Player> getOnlinePlayers();
	Player getPlayer(String name);
	Player getPlayerExact(String name);
	Player getPlayer(UUID id);
	OfflinePlayer getOfflinePlayer(String name);
	OfflinePlayer getOfflinePlayer(UUID id);
	List<World> getWorlds();
	World getWorld(String name);
	World createWorld(WorldCreator creator);
	PluginManager getPluginManager();
	BukkitScheduler getScheduler();
	ScoreboardManager getScoreboardManager();
	ConsoleCommandSender getConsoleSender();
	boolean dispatchCommand(CommandSender sender, String commandLine);
	int broadcastMessage(String message);
	Inventory createInventory(InventoryHolder owner, int size, String title);
}
