/*
 * Runs a crate-opening animation step by step, driven by the counter in the shared
 * RepeatingTaskHelper. A stand wearing the crate item is either sent to clients as packets or
 * spawned as a real armor stand, and shakes with random head poses that grow wider as the counter
 * rises, with lightning packets queued at set steps. At step 62 the stand is removed, smoke is
 * shown, rewards are drawn and dropped-item packets are built. At step 90 clearRunnable queues the
 * rewards and restores the crate block and global bookkeeping. sendPackets works from state that
 * run fills in: lightning packets and the spawnItems and despawnItems flags, which it sends to the
 * players currently in range and then clears.
 */
package me.PM2.AdvancedCrates.animations.breakout;

import com.cryptomorin.xseries.XMaterial;
import com.cryptomorin.xseries.XSound;

import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import me.PM2.AdvancedCrates.ArmorStands;
import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.rewards.GiveOutRewards;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.ArmorStandBuilder;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.SoundData;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.INMSHandler;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.EulerAngle;

/**
 * One instance drives one opening. Each call of run reads the counter, acts on that value,
 * increments the counter and then, in packet mode, pushes the frame out through sendPackets.
 */
public class BreakoutAnimation extends BukkitRunnable {

	/**
	 * Supplies the step counter, the opening ID, the task ID cancelled at the end and the viewer
	 * set held in shownToPlayers.
	 */
	final RepeatingTaskHelper taskHelper;
	/**
	 * Builds and sends every packet used here: head poses, lightning, dropped items and the
	 * player-head texture.
	 */
	final INMSHandler handler = NameTagAPI.getNMSHandler();

	/**
	 * The opener always receives packets, particles and sounds, even when the visibility option
	 * hides the crate from everyone else, and is the one given the rewards.
	 */
	Player pl;
	/**
	 * Only assigned when playPackets is true; in the other mode mainStandReal is used and this
	 * stays null.
	 */
	PacketHologram mainStand;
	/**
	 * Only assigned when playPackets is false.
	 */
	ArmorStands mainStandReal;
	Location placedLocation;
	String crateName;
	/**
	 * Every listener in this set is unregistered in clearRunnable.
	 */
	Set<Listener> chunks;
	Location mainLoc;
	Crate crate;
	/**
	 * Stand position: the block centre on X and Z, 1.35 below the block's Y. The lightning and the
	 * smoke above it are placed from here.
	 */
	Location spawnLocation;
	/**
	 * Filled by run and sent once to each current viewer by the next sendPackets, which then
	 * clears it.
	 */
	List<Object> lightningPackets = new ArrayList<>();
	/**
	 * This is the very set the helper returns, not a copy, so adds and removals here are seen
	 * through the helper as well.
	 */
	Set<Player> shownToPlayers;
	/**
	 * Squared, so it can be compared with distanceSquared without taking a square root.
	 */
	int howFarShown;
	/**
	 * Squared like howFarShown; players closer than this are left out of the packet audience
	 * unless all is set.
	 */
	int proximityDistance;
	/**
	 * True for the "Individual" and "Opener" options, in any letter case; both nearby-player
	 * methods then return empty sets, so only pl is reached.
	 */
	boolean individual;
	/**
	 * When true, the proximity limit is ignored and everyone within howFarShown gets packets.
	 */
	boolean all;
	/**
	 * In blocks; getNearbyEntitiesSounds squares it to compare it with a squared distance.
	 */
	int soundHearingDistance = MonthlyCrate.soundsVolumes.getOrDefault("Sound_Hearing_Distance", 8);
	boolean playPackets = true;

	/**
	 * Holds one item entity object per drawn reward, in the same order as rewards.
	 */
	List<Object> entityItems = new ArrayList<>();
	/**
	 * Three packets per reward, in order: spawn, metadata and velocity.
	 */
	List<Object> droppedItemsSpawnPackets = new ArrayList<>();
	/**
	 * One destroy packet per reward, sent to existing viewers once despawnItems is set.
	 */
	List<Object> droppedItemsDestroyPackets = new ArrayList<>();
	/**
	 * Taken from the crate, but it can be switched off partway through the draw when the
	 * low-reward pool runs short.
	 */
	boolean rewardsDontRepeat = false;
	/**
	 * Starts as a copy of the permission blacklist and, while no-repeat is on, also collects each
	 * reward drawn.
	 */
	List<Reward> excludeRewards = new ArrayList<>();
	/**
	 * Drawn before anything else; each entry is removed once picked, so it is used only once.
	 */
	List<Reward> guaranteedRewards = new ArrayList<>();
	/**
	 * One-shot flag: set when the item packets are ready and cleared after the next sendPackets
	 * has used it.
	 */
	boolean spawnItems = false;
	/**
	 * Set at the end of clearRunnable so that later sendPackets calls send the item destroy
	 * packets to players who already saw the stand.
	 */
	boolean despawnItems = false;
	/**
	 * The final draw, handed to the give-out queue and to the final messages.
	 */
	List<Reward> rewards = new ArrayList<>();

	/**
	 * Key under which the rewards are placed in the crate's give-out queue.
	 */
	private String uniqueOpeningID;
	/**
	 * Maps a list of permissions to the rewards withheld from any player who holds at least one of
	 * them.
	 */
	private HashMap<List<String>, List<Reward>> blacklistedPermissions;
	/**
	 * Rewards the opener may not receive. It grows with excludeRewards if the no-repeat mode is
	 * switched off during the draw.
	 */
	final List<Reward> removeItems = new ArrayList<>();
	/**
	 * Added to in sendPackets before players who left range are dropped from shownToPlayers, so it
	 * only grows.
	 */
	private Set<Player> shownToPlayersAll = new HashSet<>(); // get how many players saw hologram during whole animation


	// runnable to control crate opening
	public BreakoutAnimation(RepeatingTaskHelper taskHelper, Player pl, Location placedLocation, Set<Listener> chunks, Crate crate, boolean playPackets) {
		this.taskHelper = taskHelper;
		this.pl = pl;
		this.uniqueOpeningID = taskHelper.getUniqueOpeningID();
		this.playPackets = playPackets;
		this.shownToPlayers = taskHelper.getShownToPlayers();
		this.placedLocation = placedLocation;
		this.crateName = crate.getName();
		this.chunks = chunks;
		this.crate = crate;
		this.rewardsDontRepeat = crate.getRewardsDontRepeat();
		this.guaranteedRewards.addAll(crate.getGuaranteedRewards());
		// Letter case is ignored, and both names lead to the same opener-only behaviour.
		this.individual = crate.getVisibilityOption().equalsIgnoreCase("Individual") || crate.getVisibilityOption().equalsIgnoreCase("Opener");
		this.all = crate.getVisibilityOption().equalsIgnoreCase("All");
		// For example, a configured distance of 32 blocks is stored as 1024.
		this.howFarShown = MonthlyCrate.howFarShownPackets * MonthlyCrate.howFarShownPackets;
		// For example, a proximity of 5 blocks is stored as 25.
		this.proximityDistance = crate.getProximity() * crate.getProximity();

		mainLoc = new Location(placedLocation.getWorld(), placedLocation.getX() + 0.5, placedLocation.getY(), placedLocation.getZ() + 0.5);

		spawnLocation = placedLocation.clone().add(0.5, -1.35, 0.5);
		// Turned 180 degrees from the opener's facing; a player yaw of 90 gives the stand a yaw of
		// -90.
		spawnLocation.setYaw(pl.getLocation().getYaw() - 180);

		// In packet mode the stand exists only on clients, so the first packets go out right away
		// and the stand is visible before the first step runs.
		if (playPackets) {
			mainStand = new PacketHologram("", spawnLocation, spawnLocation.getY(), handler);
			mainStand.createEquipmentPacketHelmet(crate.getCrateItem().getItem());

			sendPackets();
		} else {
			mainStandReal = new ArmorStands(new ArmorStandBuilder(spawnLocation)
					.withNoGravity()
					.withInvisible()
					.withHelmet(crate.getCrateItem().getItem())
					.spawn());
		}

		// A new HashMap is built from the crate's map, and only that copy is iterated here.
		this.blacklistedPermissions = new HashMap<>(crate.getBlacklistedPermissions());

		// ADD BLACKLISTED STUFF IMMEDIATELY
		for (List<String> blacklistedPerms : blacklistedPermissions.keySet()) {
			for (String perm : blacklistedPerms) {

				// Matching any one permission in a list withholds that list's rewards. The break
				// stops the same list from being added again for a second matching permission, but
				// rewards shared by several lists can still be added more than once.
				if (pl.hasPermission(perm)) {
					removeItems.addAll(blacklistedPermissions.get(blacklistedPerms));
					break;
				}
			}
		}
		// Seeding excludeRewards with the blacklist means the no-repeat draws avoid those rewards
		// too.
		excludeRewards.addAll(removeItems);
	}
	
	@Override
	public void run() {

		// While the counter is at most 120, each configured sound is played every step. A missing
		// config key gives an empty list and so no sound. An unknown sound name makes matchXSound
		// return an empty Optional, and get() then throws.
		if (taskHelper.getCounter() <= 120) {
			// ON TICK
			for (String soundStr : MonthlyCrate.sounds.containsKey("Breakout_Animation_Sounds.While_Breaking") ? MonthlyCrate.sounds.get("Breakout_Animation_Sounds.While_Breaking") : new ArrayList<String>()) {
				if (soundStr != null && !soundStr.isEmpty()) {
					SoundData soundData = new SoundData(XSound.matchXSound(soundStr).get(), MonthlyCrate.soundsVolumes.get("Breakout_Animation_Sounds.While_Breaking_Volume"), MonthlyCrate.soundsVolumes.get("Breakout_Animation_Sounds.While_Breaking_Pitch"));
					// The opener is added even when the crate is individual or the opener is out
					// of hearing range.
					Set<Player> soundsNearbyPlayers = new HashSet<>(getNearbyEntitiesSounds());
					if (pl != null && pl.isOnline()) {
						soundsNearbyPlayers.add(pl);
					}
					soundsNearbyPlayers.forEach(player -> soundData.playTo(player, placedLocation));
				}
			}
		}


		// Shake schedule: from step 1 to step 19, two steps in every three get a random head pose
		// (skipping 2, 5, 8 and so on) within ±1 on X and Z. From 21 to 39 the range is ±3, and
		// from 40 to 60 it is ±7 with ±1.5 added on Y. In the real-stand branch the same numbers
		// go through Math.toRadians, while the packet handler gets them as raw floats.
		if(taskHelper.getCounter() == 1) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1))));
			}
		} else if(taskHelper.getCounter() == 3) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1))));
			}
		} else if(taskHelper.getCounter() == 4) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1))));
			}
		} else if(taskHelper.getCounter() == 6) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1))));
			}
		} else if(taskHelper.getCounter() == 7) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1))));
			}
		} else if(taskHelper.getCounter() == 9) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1))));
			}
		} else if(taskHelper.getCounter() == 10) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1))));
			}
		} else if(taskHelper.getCounter() == 12) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1))));
			}
		} else if(taskHelper.getCounter() == 13) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1))));
			}
		} else if(taskHelper.getCounter() == 15) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1))));
			}
		} else if(taskHelper.getCounter() == 16) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1))));
			}
		} else if(taskHelper.getCounter() == 17) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1))));
			}
		} else if(taskHelper.getCounter() == 19) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-1, 1), 0, (float) ThreadLocalRandom.current().nextDouble(-1, 1));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-1, 1))));
			}
			// Queued here and sent by the sendPackets at the end of this same call.
			lightningPackets.add(handler.getLightningPacket(spawnLocation)); // 1st lightning !
		} else if(taskHelper.getCounter() == 21) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-3, 3), 0, (float) ThreadLocalRandom.current().nextDouble(-3, 3));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3))));
			}
		} else if(taskHelper.getCounter() == 22) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-3, 3), 0, (float) ThreadLocalRandom.current().nextDouble(-3, 3));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3))));
			}
		} else if(taskHelper.getCounter() == 24) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-3, 3), 0, (float) ThreadLocalRandom.current().nextDouble(-3, 3));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3))));
			}
		} else if(taskHelper.getCounter() == 25) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-3, 3), 0, (float) ThreadLocalRandom.current().nextDouble(-3, 3));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3))));
			}
		} else if(taskHelper.getCounter() == 27) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-3, 3), 0, (float) ThreadLocalRandom.current().nextDouble(-3, 3));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3))));
			}
		} else if(taskHelper.getCounter() == 28) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-3, 3), 0, (float) ThreadLocalRandom.current().nextDouble(-3, 3));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3))));
			}
		} else if(taskHelper.getCounter() == 30) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-3, 3), 0, (float) ThreadLocalRandom.current().nextDouble(-3, 3));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3))));
			}
		} else if(taskHelper.getCounter() == 31) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-3, 3), 0, (float) ThreadLocalRandom.current().nextDouble(-3, 3));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3))));
			}
		} else if(taskHelper.getCounter() == 33) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-3, 3), 0, (float) ThreadLocalRandom.current().nextDouble(-3, 3));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3))));
			}
		} else if(taskHelper.getCounter() == 34) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-3, 3), 0, (float) ThreadLocalRandom.current().nextDouble(-3, 3));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3))));
			}
		} else if(taskHelper.getCounter() == 36) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-3, 3), 0, (float) ThreadLocalRandom.current().nextDouble(-3, 3));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3))));
			}
		} else if(taskHelper.getCounter() == 37) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-3, 3), 0, (float) ThreadLocalRandom.current().nextDouble(-3, 3));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3))));
			}
		} else if(taskHelper.getCounter() == 39) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-3, 3), 0, (float) ThreadLocalRandom.current().nextDouble(-3, 3));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3)), Math.toRadians(0), Math.toRadians(ThreadLocalRandom.current().nextDouble(-3, 3))));
			}
		} else if(taskHelper.getCounter() == 40) {
			// 2nd lightning
			lightningPackets.add(handler.getLightningPacket(spawnLocation));
			// The second lightning packet is queued before this check, so it is built in both
			// modes.
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 42) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 43) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 45) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 46) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 48) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 49) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 51) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 52) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 54) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 55) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 57) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 58) {
			if (playPackets) {
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 60) {

			// At this step the lightning packet is queued only inside the packet branch, unlike at
			// steps 19 and 40.
			if (playPackets) {
				lightningPackets.add(handler.getLightningPacket(spawnLocation)); // 3rd lightning
				handler.setHeadPose(mainStand.getHologram(), (float) ThreadLocalRandom.current().nextDouble(-7, 7), (float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5), (float) ThreadLocalRandom.current().nextDouble(-7, 7));
			} else {
				mainStandReal.getStand().setHeadPose(new EulerAngle(Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7)), Math.toRadians((float) ThreadLocalRandom.current().nextDouble(-1.5, 1.5)), Math.toRadians(ThreadLocalRandom.current().nextDouble(-7, 7))));
			}
		} else if(taskHelper.getCounter() == 62) {
			if (playPackets) {
				// Only builds the destroy packet here; clients are not told until the task
				// scheduled below runs.
				mainStand.createDestroyPacket();
			} else {
				// The real stand is removed through runTask, which runs it on the server's main
				// thread on the next tick.
				new BukkitRunnable() {
					@Override
					public void run() {
						mainStandReal.getStand().remove();
					}
				}.runTask(MonthlyCrate.getInstance());
			}
			// Everything below runs on the next server tick. It shows smoke, removes the packet
			// stand from every current viewer, draws the rewards and prepares the item packets.
			new BukkitRunnable() {
				@Override
				public void run() {
					// Older servers get the Effect named SMOKE, newer ones the Particle named
					// SMOKE_NORMAL. Exactly one of the two name arguments is non-null.
					sendParticlesAndEffects(spawnLocation.clone().add(0, 1, 0), Utils.isVersionOld() ? "SMOKE" : null, Utils.isVersionOld() ? null : "SMOKE_NORMAL", 20);// local particles api
					if (playPackets) {
						mainStand.createDestroyPacket();
						// Sent to every player in shownToPlayers, whether or not they are still in
						// range.
						shownToPlayers.forEach(player -> handler.sendPacket(player, mainStand.getDestroyPacket()));
						mainStand.removeEntity();
					}

					// create items and position packets etc..
					for (int i = 0; i < crate.getSize(); i++) {
						// The switch happens once the low pool is no larger than the crate size
						// and the draw index reaches the pool size. For example, with 3 low
						// rewards and size 5, at i = 2 (the third draw) 3 >= 3 holds. No-repeat
						// turns off and removeItems takes in the blacklist plus the two rewards
						// drawn so far.
						if (rewardsDontRepeat && crate.getLowRewards().size() <= crate.getSize() && (i + 1) >= crate.getLowRewards().size()) {
							rewardsDontRepeat = false;
							removeItems.addAll(excludeRewards);
						}
						Reward reward;
						if (!guaranteedRewards.isEmpty()) {
							// A random guaranteed reward is picked and then removed, so the list
							// is used up before any random draw.
							reward = guaranteedRewards.get(ThreadLocalRandom.current().nextInt(0, guaranteedRewards.size()));
							guaranteedRewards.remove(reward);
						} else {

							// While no-repeat is on, the permission blacklist and the rewards
							// already drawn are excluded. After the switch, a copy of the
							// blacklist, which now also holds those rewards, is passed instead.
							reward = crate.getRandomRewardLow(rewardsDontRepeat ? excludeRewards : new ArrayList<>(removeItems));
						}
						rewards.add(reward);
						// Guaranteed rewards are also recorded here, so random draws made while
						// no-repeat is on cannot repeat them.
						if (rewardsDontRepeat) {
							excludeRewards.add(reward);
						}
					}
					for (Reward reward : rewards) {
						// Each item entity is created at the block centre, one block above the
						// placed location.
						Object spawn = handler.getEntityItem(placedLocation.clone().add(0.5, 1, 0.5), reward.getReward(), false, true);
						entityItems.add(spawn);
						droppedItemsSpawnPackets.add(handler.getItemSpawnPacket(spawn));
						droppedItemsSpawnPackets.add(handler.getItemMetaDataPacket(spawn));
						droppedItemsSpawnPackets.add(handler.getItemVelocityPacket(spawn));
						droppedItemsDestroyPackets.add(handler.getItemDestroyPacket(spawn));
					}
					// The next sendPackets sends the spawn, metadata and velocity packets to the
					// players in range at that moment, and only to them.
					spawnItems = true;
				}
			}.runTask(MonthlyCrate.getInstance());
		} else if(taskHelper.getCounter() == 90) {
			// The animation finishes here. Step 62 scheduled its work for the next server tick, so
			// that has already run by the time the counter reaches 90.
			clearRunnable();
		}

		// mainStand is only assigned when playPackets is true.
		if (playPackets) mainStand.createMetadataPacket();
		// Incremented after the step's actions, so the counter tested on the next call is one
		// higher.
		taskHelper.increment();
		if (playPackets) {
			sendPackets();
		}
	}


	/**
	 * Builds the audience from the in-range players plus the opener. A player not yet in
	 * shownToPlayers gets the full packet set (the true flag) and is added to the set; known
	 * viewers get the regular update. Viewers who left the audience get the destroy packets and
	 * are dropped from the set, so if they come back they go through the first-time path again.
	 */
	public void sendPackets() {

		Set<Player> nearbyPlayers = getNearbyEntities();

		if (pl != null && pl.isOnline()) {
			nearbyPlayers.add(pl);
		}

		nearbyPlayers.forEach(player -> {
			if (player == null || !player.isOnline()) return;
			if (shownToPlayers.contains(player)) {
				mainStand.sendAllPackets(player);
				// Only known viewers get the item destroy packets; players seen for the first time
				// never got the items.
				if (despawnItems) {
					droppedItemsDestroyPackets.forEach(o -> handler.sendPacket(player, o));
				}
			} else {
				mainStand.sendAllPackets(player, true);
				shownToPlayers.add(player);
			}
			// Everyone in this step's audience gets the item spawn packets, including players
			// added just above.
			if (spawnItems) {
				droppedItemsSpawnPackets.forEach(o -> handler.sendPacket(player, o));
			}
			lightningPackets.forEach(o -> handler.sendPacket(player, o));
		});

		List<Object> destroyPackets = getDestroyPackets();
		List<Player> removePlayers = new ArrayList<>();

		shownToPlayers.forEach(player -> {
			if (player == null || !player.isOnline()) return;
			if (!nearbyPlayers.contains(player)) {
				// getDestroyPackets is empty in real-stand mode, so nothing is sent, yet the
				// player is still dropped from shownToPlayers.
				destroyPackets.forEach(o -> handler.sendPacket(player, o));
				removePlayers.add(player);
			}
		});

		// Clearing the flag means a player who comes into range later never gets the item spawn
		// packets.
		if (spawnItems) spawnItems = false;
		// Lightning is sent only once; the packets are not kept for players who arrive later.
		lightningPackets.clear();
		// The union is taken before the removals below, so players who left this step are still
		// counted.
		shownToPlayersAll.addAll(shownToPlayers);
		shownToPlayers.removeAll(removePlayers);
	}

	// create destroy packets
	public List<Object> getDestroyPackets() {
		List<Object> destroyPackets = new ArrayList<>();
		if (playPackets) destroyPackets.add(mainStand.getDestroyPacket());
		return destroyPackets;
	}

	/**
	 * Ends the opening. It stores destroy packets for the opener, queues the rewards on the next
	 * tick, unregisters listeners and plays the disappear sounds. It then marks holograms to
	 * unhide, restores the crate block for the opener, updates the global counters and lists,
	 * resets the player data and finally cancels the task.
	 */
	public void clearRunnable() {
		// The opener's destroy packets are added to any list the crate already holds for them, or
		// a new entry is created.
		if (crate.getDeletePacketForPlayer().containsKey(pl)) {
			crate.getDeletePacketForPlayer().get(pl).addAll(getDestroyPackets());
		} else {
			crate.getDeletePacketForPlayer().put(pl, getDestroyPackets());
		}
		// Runs on the main thread on the next tick. The queue entry is keyed by the opening ID and
		// timestamped with the current time in milliseconds.
		new BukkitRunnable() {

			@Override
			public void run() {
				crate.getRewardsGiveQueue().put(uniqueOpeningID, new GiveOutRewards(uniqueOpeningID, pl, rewards, System.currentTimeMillis(), crate));

				// send final messages
				Utils.sendFinalMessages(crate, rewards, pl);
			}
		}.runTask(MonthlyCrate.getInstance());

		if (MonthlyCrate.PlayersOpeningCrate.contains(pl)) MonthlyCrate.PlayersOpeningCrate.remove(pl);

		chunks.forEach(HandlerList::unregisterAll);
		MonthlyCrate.CratesLocationsWithoutPackets.remove(placedLocation);

		// crate disappear sounds
		for (String soundStr : MonthlyCrate.sounds.containsKey("Breakout_Animation_Sounds.On_Crate_Disappear") ? MonthlyCrate.sounds.get("Breakout_Animation_Sounds.On_Crate_Disappear") : new ArrayList<String>()) {
			if (soundStr != null && !soundStr.isEmpty()) {
				SoundData soundData = new SoundData(XSound.matchXSound(soundStr).get(), MonthlyCrate.soundsVolumes.get("Breakout_Animation_Sounds.On_Crate_Disappear_Volume"), MonthlyCrate.soundsVolumes.get("Breakout_Animation_Sounds.On_Crate_Disappear_Pitch"));
				Set<Player> soundsNearbyPlayers = new HashSet<>(getNearbyEntitiesSounds());
				if (pl != null && pl.isOnline()) {
					soundsNearbyPlayers.add(pl);
				}
				soundsNearbyPlayers.forEach(player -> soundData.playTo(player, placedLocation));
			}
		}

		// unhide holograms
		if (crate.getHiddenHologramsLocations().containsKey(pl.getUniqueId()) && crate.getHiddenHologramsLocations().get(pl.getUniqueId()).contains(placedLocation)) {
			if (crate.getUnhideHologramLocations().containsKey(pl.getUniqueId())) {
				crate.getUnhideHologramLocations().get(pl.getUniqueId()).add(placedLocation);
			} else {
				crate.getUnhideHologramLocations().put(pl.getUniqueId(), new HashSet<Location>(Arrays.asList(placedLocation)));
			}
		}

		// Runs the same unhide step for each player still in shownToPlayers.
		shownToPlayers.forEach(this::unhidePublicHolograms);

		Block placedBlock = placedLocation.getBlock();
		// Before 1.9 a placed head is the block "SKULL", so valueOf is only reached on those
		// servers.
		if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1) ? placedBlock.getType() == XMaterial.PLAYER_HEAD.parseMaterial() : placedBlock.getType() == Material.valueOf("SKULL")) {
			handler.sendPlayerHeadTexturePacket(pl, placedLocation);
		} else {
			if (!crate.getItemsAdderEntityMap().containsKey(placedBlock.getLocation().toString())) {
				pl.sendBlockChange(placedLocation, placedBlock.getType(), placedLocation.getBlock().getData());
			} else {
				crate.getItemsAdderEntityMap().get(placedBlock.getLocation().toString()).sendShowPacket(pl);
			}
		}

		MonthlyCrate.GlobalCratesOpening--;

		// For NPC or MOB display types (any letter case), the crate's dynamic placeholder is
		// placed back at this location.
		if (!crate.getDisplayType().isEmpty() && (crate.getDisplayType().equalsIgnoreCase("NPC") || crate.getDisplayType().equalsIgnoreCase("MOB"))) {
			crate.getDynamicCratePlaceholder().place(placedLocation);
		}

		// The placed-crate count is decremented only when the player has an entry and it is
		// non-zero, so it never goes below zero. For example, 2 becomes 1.
		if (MonthlyCrate.PlayersPlacedCrates.containsKey(pl.getUniqueId()) && MonthlyCrate.PlayersPlacedCrates.get(pl.getUniqueId()) != 0) {
			MonthlyCrate.PlayersPlacedCrates.put(pl.getUniqueId(), MonthlyCrate.PlayersPlacedCrates.get(pl.getUniqueId()) - 1);
		}

		// The crate list stores positions offset by -0.2, 0, 0.7, so a crate at (10, 64, 20) is
		// listed as (9.8, 64, 20.7). An exact removal is tried first; if it fails, the first entry
		// in the same world within 0.01 blocks is removed instead.
		Location locationToRemove = placedLocation.clone().add(-0.2, 0, 0.7);
		if (!MonthlyCrate.CratesLocations.remove(locationToRemove)) {
			for (int i = 0; i < MonthlyCrate.CratesLocations.size(); i++) {
				if (MonthlyCrate.CratesLocations.get(i).getWorld().getName().equalsIgnoreCase(locationToRemove.getWorld().getName())) {
					if (MonthlyCrate.CratesLocations.get(i).distance(locationToRemove) < 0.01) {
						MonthlyCrate.CratesLocations.remove(MonthlyCrate.CratesLocations.get(i));
						break;
					}
				}
			}
		}

		PlayerData pldata = PlayerData.get(MonthlyCrate.getInstance(), pl.getUniqueId());
		// Clears the opening flag for this location. The crate stays open in the player data when
		// reroll is enabled.
		pldata.setOpeningCrate(false, placedLocation);
		if (!crate.isRerollEnabled()) {
			pldata.closeCrate();
		}



		if (crate.getDeletePacketForPlayer().containsKey(pl)) {
			crate.getDeletePacketForPlayer().get(pl).addAll(getDestroyPackets());
		} else {
			crate.getDeletePacketForPlayer().put(pl, getDestroyPackets());
		}


		// Later sendPackets calls send the item destroy packets to players who already saw the
		// stand.
		despawnItems = true;
		// Cancels the task whose ID the helper holds.
		Bukkit.getScheduler().cancelTask(taskHelper.getTaskID());
	}
	/**
	 * Marks this location to be unhidden for one viewer, adding it only if it is not there yet. It
	 * then resends the crate block's visual using the same three-way choice as clearRunnable.
	 */
	public void unhidePublicHolograms(Player player) {
		// unhide holograms
		if (crate.getHiddenHologramsLocations().containsKey(player.getUniqueId()) && crate.getHiddenHologramsLocations().get(player.getUniqueId()).contains(placedLocation)) {
			if (crate.getUnhideHologramLocations().containsKey(player.getUniqueId())) {
				if (!crate.getUnhideHologramLocations().get(player.getUniqueId()).contains(placedLocation))
					crate.getUnhideHologramLocations().get(player.getUniqueId()).add(placedLocation);
			} else {
				crate.getUnhideHologramLocations().put(player.getUniqueId(), new HashSet<Location>(Arrays.asList(placedLocation)));
			}
		}

		Block placedBlock = placedLocation.getBlock();
		if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1) ? placedBlock.getType() == XMaterial.PLAYER_HEAD.parseMaterial() : placedBlock.getType() == Material.valueOf("SKULL")) {
			handler.sendPlayerHeadTexturePacket(pl, placedLocation);
		} else {
			if (!crate.getItemsAdderEntityMap().containsKey(placedBlock.getLocation().toString())) {
				pl.sendBlockChange(placedLocation, placedBlock.getType(), placedLocation.getBlock().getData());
			} else {
				crate.getItemsAdderEntityMap().get(placedBlock.getLocation().toString()).sendShowPacket(pl);
			}
		}
	}


	// players in range to receive the packets; none for individual crates
	public Set<Player> getNearbyEntities() {
		// A new set is built on each call, so callers can add the opener to it without changing
		// anything else.
		if (individual) return new HashSet<>();
		Set<Player> players = new HashSet<>();
		for (Player player : Bukkit.getOnlinePlayers()) {
			// Players in other worlds are skipped before distanceSquared, which Bukkit rejects
			// across worlds.
			if (player.getLocation().getWorld() != placedLocation.getWorld()) {
				continue;
			}
			double distance = placedLocation.distanceSquared(player.getLocation());
			// With howFarShown 1024 (32 blocks) and proximityDistance 25 (5 blocks), a player 10
			// blocks away (100) is included. A player 3 blocks away (9) is included only when all
			// is set.
			if (distance < howFarShown) {
				// compare distances
				if (distance > proximityDistance || all) {
					players.add(player);
				}
			}
		}
		return players;
	}

	/**
	 * Sends to the in-range players plus the opener. A non-null effectStr wins and is played as an
	 * Effect; otherwise particleStr is spawned as a Particle. Both names are looked up by enum
	 * name, so an unknown name makes valueOf throw.
	 */
	public void sendParticlesAndEffects(Location location, String effectStr, String particleStr, int amount) {

		Set<Player> nearbyPlayers = getNearbyEntities();

		if (pl != null && pl.isOnline()) {
			nearbyPlayers.add(pl);
		}

		nearbyPlayers.forEach(player -> {
			if (player != null && player.isOnline()) {
				if (effectStr != null) {
					player.playEffect(location, Effect.valueOf(effectStr), amount);
				} else {
					player.spawnParticle(Particle.valueOf(particleStr), location, amount);
				}
			}
		});
	}

	/**
	 * Unlike getNearbyEntities, this has no proximity exclusion; only world and hearing distance
	 * decide, and individual crates again give an empty set.
	 */
	public Set<Player> getNearbyEntitiesSounds() {
		if (individual) return new HashSet<>();
		Set<Player> players = new HashSet<>();
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (player.getLocation().getWorld() != placedLocation.getWorld()) {
				continue;
			}
			double distance = placedLocation.distanceSquared(player.getLocation());
			// With the default of 8 blocks the limit is 64, so a player 7 blocks away (49) hears
			// the sound and one 9 blocks away (81) does not.
			if (distance < soundHearingDistance * soundHearingDistance) {
				// compare distances
				players.add(player);
			}
		}
		return players;
	}

}
