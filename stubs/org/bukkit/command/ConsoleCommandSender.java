// Stand-in for the Bukkit API's org.bukkit.command.ConsoleCommandSender (no Minecraft server here).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
