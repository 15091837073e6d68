// Stand-in for CraftBukkit's console sender (org.bukkit.craftbukkit.v1_20_R3.command.CraftConsoleCommandSender; no Minecraft server here).
package org.bukkit.craftbukkit.v1_20_R3.command;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

/** The server console: may do everything; what it is told is printed as "[console] text". */
public class CraftConsoleCommandSender implements ConsoleCommandSender {
	@Override
	public void sendMessage(String message) {
		System.out.println("[console] " + ChatColor.stripColor(message));
	}

	@Override
	public String getName() {
		return "CONSOLE";
	}

	@Override
	public boolean hasPermission(String name) {
		return true;
	}

	@Override
	public boolean isOp() {
		return true;
	}
}
