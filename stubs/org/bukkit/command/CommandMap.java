// Stand-in for the Bukkit API's org.bukkit.command.CommandMap (no Minecraft server here).
package org.bukkit.command;

import java.util.List;

public interface CommandMap {
	boolean register(String fallbackPrefix, Command command);
	boolean register(String label, String fallbackPrefix, Command command);
	boolean dispatch(CommandSender sender, String cmdLine);
	Command getCommand(String name);
	List<String> tabComplete(CommandSender sender, String cmdLine);
}
