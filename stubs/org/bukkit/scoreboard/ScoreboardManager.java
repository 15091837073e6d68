// Stand-in for the Bukkit API's org.bukkit.scoreboard.ScoreboardManager (no Minecraft server here).
package org.bukkit.scoreboard;

public interface ScoreboardManager {
	Scoreboard getMainScoreboard();
}
