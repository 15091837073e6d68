// Stand-in for the Bukkit API's org.bukkit.command.CommandSender (no Minecraft server here).
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
	void sendMessage(String message);
	String getName();
}
