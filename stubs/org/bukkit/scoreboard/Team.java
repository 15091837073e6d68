// Stand-in for the Bukkit API's org.bukkit.scoreboard.Team (no Minecraft server here).
package org.bukkit.scoreboard;

import java.util.Set;

public interface Team {
	String getName();
	Scoreboard getScoreboard();
	void addEntry(String entry);
	boolean removeEntry(String entry);
	boolean hasEntry(String entry);
	Set<String> getEntries();
	int getSize();
	void unregister();
}
