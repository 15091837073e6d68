// Stand-in for CraftBukkit's scoreboards (org.bukkit.craftbukkit.v1_20_R3.scoreboard.*; no Minecraft server here).
package org.bukkit.craftbukkit.v1_20_R3.scoreboard;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/** The server's main scoreboard and its teams (by name). */
public class CraftScoreboardManager implements ScoreboardManager {
	private final Scoreboard mainScoreboard = new CraftScoreboard();

	@Override
	public Scoreboard getMainScoreboard() {
		return mainScoreboard;
	}

	static class CraftScoreboard implements Scoreboard {
		private final Map<String, Team> teams = new LinkedHashMap<>();

		@Override
		public Team registerNewTeam(String name) {
			// A null name is accepted and registered here, while CraftBukkit throws an
			// IllegalArgumentException.
			if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
			Team team = () -> name;
			teams.put(name, team);
			return team;
		}

		@Override
		public Team getTeam(String name) {
			return teams.get(name);
		}

		@Override
		public Set<Team> getTeams() {
			return new HashSet<>(teams.values());
		}
	}
}
