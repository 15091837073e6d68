/*
 * Records one reward hand-out for a player: the opening ID, the time it was set, and either crate
 * rewards or pouch commands. The crate constructors take a reward list or a single Reward. The
 * pouch constructors take a command list and leave the reward list empty. The wasGivenOut flag
 * starts false and changes only through setWasGivenOut.
 */
package me.PM2.AdvancedCrates.rewards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.cratesHandler.Pouch;

import org.bukkit.entity.Player;

public class GiveOutRewards {

	private String crateOpeningID;
	private Player player;
	/**
	 * Starts empty, so getRewards still works after the single-reward and pouch constructors.
	 */
	private List<Reward> rewards = new ArrayList<>();
	private Long timeRewardWasSet;
	
	private boolean wasGivenOut = false;
	private Crate crate;
	/**
	 * getRandomNumbers returns this list itself, so callers add to it in place.
	 */
	private List<Long> randomNumbers = new ArrayList<>();
	private Reward reward;
	private double randomNumber = 0;
    private Pouch pouch = null;
	
	private List<String> commands = new ArrayList<>();
	
	public GiveOutRewards(String crateOpeningID, Player player, List<Reward> rewards, Long timeRewardWasSet, Crate crate) {
		this.crateOpeningID = crateOpeningID;
		this.player = player;
		this.rewards = rewards;
		this.timeRewardWasSet = timeRewardWasSet;
		this.crate = crate;

	}
	
	public GiveOutRewards(String crateOpeningID, Player player, Reward reward, double randomNumber, Long timeRewardWasSet, Crate crate) {
		this.crateOpeningID = crateOpeningID;
		this.player = player;
		this.reward = reward;
		this.timeRewardWasSet = timeRewardWasSet;
		this.crate = crate;
	}

	public GiveOutRewards(String crateOpeningID, Player player, List<String> commands, Long timeRewardWasSet, Pouch pouch) {
		this(crateOpeningID, player, commands, "0", timeRewardWasSet, pouch);
	}

	/**
	 * The string is parsed with Long.parseLong and widened to double, so "12.5" throws
	 * NumberFormatException. The shorter constructor passes "0".
	 */
	public GiveOutRewards(String crateOpeningID, Player player, List<String> commands, String randomNumber, Long timeRewardWasSet, Pouch pouch) {
		this.crateOpeningID = crateOpeningID;
		this.player = player;
		this.commands = commands;
		this.timeRewardWasSet = timeRewardWasSet;
		this.pouch = pouch;
		this.randomNumber = Long.parseLong(randomNumber);

	}
	
	public String getCrateOpeningID() {
		return crateOpeningID;
	}
	public void setCrateOpeningID(String crateOpeningID) {
		this.crateOpeningID = crateOpeningID;
	}
	public Player getPlayer() {
		return player;
	}
	public void setPlayer(Player player) {
		this.player = player;
	}

	/**
	 * Copies the list and appends the single reward if one is set. Changes to the returned list do
	 * not affect this object.
	 */
	public List<Reward> getRewards() {
		List<Reward> allRewards = new ArrayList<>(rewards);
		if(reward != null) allRewards.addAll(Arrays.asList(reward));
		return allRewards;
	}

	public void setRewards(List<Reward> rewards) {
		this.rewards = rewards;
	}

	public Long getTimeRewardWasSet() {
		return timeRewardWasSet;
	}

	public void setTimeRewardWasSet(Long timeRewardWasSet) {
		this.timeRewardWasSet = timeRewardWasSet;
	}

	public boolean wasGivenOut() {
		return wasGivenOut;
	}

	public void setWasGivenOut(boolean wasGivenOut) {
		this.wasGivenOut = wasGivenOut;
	}

	public Crate getCrate() {
		return crate;
	}

	public List<Long> getRandomNumbers() {
		return randomNumbers;
	}

    public double getRandomNumber() {
        return randomNumber;
    }

	public Reward getReward() {
		return reward;
	}
	
	public Pouch getPouch() {
		return pouch;
	}

	public List<String> getCommands() {
		return commands;
	}
	
}
