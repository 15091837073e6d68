// Stand-in for the Bukkit API's org.bukkit.command.TabExecutor (no Minecraft server here).
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
