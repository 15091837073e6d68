// Stand-in for the Bukkit API's org.bukkit.scoreboard.Team (no Minecraft server here).
package org.bukkit.scoreboard;

public interface Team {
	String getName();
}
