// Stand-in for CraftBukkit's scoreboards (org.bukkit.craftbukkit.v1_20_R3.scoreboard.*; no Minecraft server here).
package org.bukkit.craftbukkit.v1_20_R3.scoreboard;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/** Scoreboards with teams of entries (player or entity names). */
public class CraftScoreboardManager implements ScoreboardManager {
	private final Scoreboard mainScoreboard = new CraftScoreboard();

	@Override
	public Scoreboard getMainScoreboard() {
		return mainScoreboard;
	}

	@Override
	public Scoreboard getNewScoreboard() {
		return new CraftScoreboard();
	}

	public static class CraftScoreboard implements Scoreboard {
		private final Map<String, Team> teams = new LinkedHashMap<>();

		@Override
		public Team registerNewTeam(String name) {
			if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
			Team team = new CraftTeam(this, name);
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

		@Override
		public Team getEntryTeam(String entry) {
			for (Team team : teams.values()) if (team.hasEntry(entry)) return team;
			return null;
		}
	}

	static class CraftTeam implements Team {
		private final CraftScoreboard scoreboard;
		private final String name;
		private final Set<String> entries = new LinkedHashSet<>();

		CraftTeam(CraftScoreboard scoreboard, String name) {
			this.scoreboard = scoreboard;
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Scoreboard getScoreboard() {
			return scoreboard;
		}

		@Override
		public void addEntry(String entry) {
			Team old = scoreboard.getEntryTeam(entry);
			if (old != null) old.removeEntry(entry);
			entries.add(entry);
		}

		@Override
		public boolean removeEntry(String entry) {
			return entries.remove(entry);
		}

		@Override
		public boolean hasEntry(String entry) {
			return entries.contains(entry);
		}

		@Override
		public Set<String> getEntries() {
			return new HashSet<>(entries);
		}

		@Override
		public int getSize() {
			return entries.size();
		}

		@Override
		public void unregister() {
			scoreboard.teams.remove(name);
		}
	}
}
