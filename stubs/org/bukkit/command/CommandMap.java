// Stand-in for the Bukkit API's org.bukkit.command.CommandMap (no Minecraft server here).
package org.bukkit.command;

public interface CommandMap {
	boolean register(String fallbackPrefix, Command command);
	boolean dispatch(CommandSender sender, String cmdLine);
}
