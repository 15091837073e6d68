/*
 * Holds the state of one crate opening that is driven by a repeating scheduler task: the task's id
 * and runnable, a tick counter, the real and packet holograms, the reward, the animation stage
 * objects, and the player sets used to show the chest and contraband. Each instance adds itself to
 * MonthlyCrate.allRepeatingTaskHelpers when it is built, so that shared collection can reach every
 * opening created. Other code reads and writes the state only through the accessors.
 */
package me.PM2.AdvancedCrates.utils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import me.PM2.AdvancedCrates.ArmorStands;
import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.animations.contraband.ContrabandAnimationReward;
import me.PM2.AdvancedCrates.animations.contraband.ContrabandAnimationRewardFinal;
import me.PM2.AdvancedCrates.animations.cosmic.CosmicAnimationEnd;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.rewards.Reward;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class RepeatingTaskHelper {

	/**
	 * Random UUID string assigned once in the constructor; there is no setter, so it stays fixed
	 * for the instance's life and tells openings apart.
	 */
	private String uniqueOpeningID;

	private int taskID;

	/**
	 * Starts at 0; increment adds one and setCounter can reset it or jump it, so after three
	 * increment calls getCounter returns 3.
	 */
	private int counter;

	/**
	 * Kept apart from taskID; cancel does not use it.
	 */
	private BukkitRunnable runnable = null;

	private PacketHologram holo;

	private ArmorStands holoReal;

	private Reward reward;

	private ContrabandAnimationRewardFinal MysteryFinalInstance;

	private CosmicAnimationEnd CosmicEndInstance;

	private ContrabandAnimationReward MysteryAnimationRewardInstance;

	private Location contrabandLocation;

	/**
	 * Starts as an empty set and is handed out by reference, so callers add and remove players on
	 * this same object; the setter replaces it outright.
	 */
	private Set<Player> contrabandShownToPlayers = new HashSet<Player>();

	/**
	 * Starts at 0 until setDirection changes it.
	 */
	private byte direction = 0;

	/**
	 * Typed as a plain Object, so callers must cast it back to the type they stored.
	 */
	private Object chestOpenPacket;

	/**
	 * Same sharing rule as the contraband set: the getter returns the live set, not a copy.
	 */
	private Set<Player> shownToPlayers = new HashSet<Player>();


	public RepeatingTaskHelper() {
		// Registration happens in the constructor, so creating an instance is enough to make it
		// reachable through the shared collection.
		MonthlyCrate.allRepeatingTaskHelpers.add(this);
		this.uniqueOpeningID = UUID.randomUUID().toString();
	}

	public void increment() {
		this.counter++;
	}

	public int getCounter() {
		return this.counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	public int getTaskID() {
		return this.taskID;
	}

	/**
	 * Cancels by the stored scheduler id, so setTaskID must first receive the id of the scheduled
	 * task; until then taskID holds its default of 0.
	 */
	public void cancel() {
		Bukkit.getScheduler().cancelTask(this.taskID);
	}

	public BukkitRunnable getRunnable() {
		return this.runnable;
	}

	public void setRunnable(BukkitRunnable runnable) {
		this.runnable = runnable;
	}

	public void setHolo(PacketHologram holo) {
		this.holo = holo;
	}

	public PacketHologram getHolo() {
		return this.holo;
	}

	public void setHoloReal(ArmorStands holoReal) {
		this.holoReal = holoReal;
	}

	public ArmorStands getHoloReal() {
		return this.holoReal;
	}

	public void setReward(Reward reward) {
		this.reward = reward;
	}

	public Reward getReward() {
		return this.reward;
	}

	public ContrabandAnimationRewardFinal getMysteryFinalInstance() {
		return this.MysteryFinalInstance;
	}

	public CosmicAnimationEnd getCosmicEndInstance() {
		return this.CosmicEndInstance;
	}

	public void setMysteryFinalInstance(ContrabandAnimationRewardFinal carf) {
		this.MysteryFinalInstance = carf;
	}

	public void setCosmicEndInstance(CosmicAnimationEnd end) {
		this.CosmicEndInstance = end;
	}

	public ContrabandAnimationReward getMysteryAnimationRewardInstance() {
		return this.MysteryAnimationRewardInstance;
	}

	public void setMysteryAnimationRewardInstance(ContrabandAnimationReward reward) {
		this.MysteryAnimationRewardInstance = reward;
	}

	public Location getContrabandLocation() {
		return this.contrabandLocation;
	}

	public void setContrabandLocation(Location contrabandLocation) {
		this.contrabandLocation = contrabandLocation;
	}

	public Set<Player> getContrabandShownToPlayers() {
		return this.contrabandShownToPlayers;
	}

	public void setContrabandShownToPlayers(Set<Player> contrabandShownToPlayers) {
		this.contrabandShownToPlayers = contrabandShownToPlayers;
	}

	public byte getDirection() {
		return this.direction;
	}

	public void setDirection(byte direction) {
		this.direction = direction;
	}

	public Object getChestOpenPacket() {
		return this.chestOpenPacket;
	}

	public void setChestOpenPacket(Object chestOpenPacket) {
		this.chestOpenPacket = chestOpenPacket;
	}

	public Set<Player> getShownToPlayers() {
		return this.shownToPlayers;
	}

	public void setShownToPlayers(Set<Player> shownToPlayers) {
		this.shownToPlayers = shownToPlayers;
	}

	public String getUniqueOpeningID() {
		return this.uniqueOpeningID;
	}

}
