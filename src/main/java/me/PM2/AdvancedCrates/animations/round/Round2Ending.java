package me.PM2.AdvancedCrates.animations.round;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import me.PM2.AdvancedCrates.ArmorStands;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.rewards.GiveOutRewards;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.INMSHandler;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Runs on the main thread every 2 ticks for one winning stand group of a Round2 opening, on its
 * own helper: the group flies towards the opener, bursts, and its reward is queued under the
 * helper's opening id (Round2 queues none itself; with reroll the reroll menu takes it instead).
 * Round2 sends the final messages and clears the stands afterwards.
 */
public class Round2Ending extends BukkitRunnable {

	final RepeatingTaskHelper helper;
	final List<PacketHologram> stand = new ArrayList<>();
	final List<ArmorStands> standReal = new ArrayList<>();
	final Player player;
	final Reward reward;
	final Crate crate;
	final INMSHandler handler;
	final Location itemLoc;
	final Set<Player> shownToPlayers;
	final int steps;
	final Vector step;

	public Round2Ending(RepeatingTaskHelper helper, String crateName, Location playerLoc, List<PacketHologram> stand, PacketHologram standSmall, Player player, Reward reward, Crate crate, Location itemLoc, INMSHandler handler, int whichStand, double speed, Location blockLoc, int proximityDistance, Set<Player> shownToPlayers, List<ArmorStands> standReal, ArmorStands standSmallReal) {
		this.helper = helper;
		// The stands are copied into this task's own lists. A null list or stand is simply left
		// out.
		if (stand != null) this.stand.addAll(stand);
		if (standSmall != null) this.stand.add(standSmall);
		if (standReal != null) this.standReal.addAll(standReal);
		if (standSmallReal != null) this.standReal.add(standSmallReal);
		this.player = player;
		this.reward = reward;
		this.crate = crate;
		this.handler = handler;
		// Cloned because the task moves itemLoc.
		this.itemLoc = itemLoc.clone();
		this.shownToPlayers = shownToPlayers;
		// Ten divided by speed, at least one step. Speed 2 gives 5 steps, and any speed above 10
		// gives 1.
		this.steps = Math.max(1, (int) (10 / speed));
		// The group stops 1.5 blocks short of the opener, at the height it flies at.
		Vector way = playerLoc.toVector().subtract(itemLoc.toVector()).setY(0);
		double length = way.length();
		// Each step covers an equal share of the way less 1.5 blocks. At 7.5 blocks away with 6
		// steps, each step is 1 block. Within 1.5 blocks the group does not move.
		this.step = length > 1.5 ? way.multiply((length - 1.5) / length / steps) : new Vector();
	}

	@Override
	public void run() {
		// Uses the helper's own counter, so each winning group keeps its own count.
		int c = helper.getCounter();
		helper.increment();
		if (c < steps) {
			// itemLoc moves with the stands so the burst happens where the group stopped.
			itemLoc.add(step);
			stand.forEach(h -> {
				h.teleport(h.getLocation().clone().add(step));
				h.createTeleportPacket();
				shownToPlayers.forEach(p -> h.sendAllPackets(p));
			});
			// Real armour stands move by the same step as the packet ones.
			standReal.forEach(s -> s.getStand().teleport(s.getStand().getLocation().add(step)));
			return;
		}
		shownToPlayers.forEach(p -> {
			if (Utils.isVersionOld()) p.playEffect(itemLoc, Effect.valueOf("FIREWORKS_SPARK"), 15);
			else p.spawnParticle(Particle.valueOf("FIREWORKS_SPARK"), itemLoc, 15);
		});
		stand.forEach(h -> {
			// Each packet stand is marked for destruction and destroyed for every viewer.
			h.setTimeToDestroy(true);
			shownToPlayers.forEach(p -> handler.sendPacket(p, h.getDestroyPacket()));
		});
		standReal.forEach(s -> {
			s.getStand().remove();
			s.clear();
		});
		// The reward is queued under the helper's id only without reroll.
		if (!crate.isRerollEnabled()) {
			String id = helper.getUniqueOpeningID();
			crate.getRewardsGiveQueue().put(id, new GiveOutRewards(id, player, new ArrayList<>(Arrays.asList(reward)), System.currentTimeMillis(), crate));
		}
		// The task stops itself on the first count past the flight, so the burst and the queueing
		// run once.
		Bukkit.getScheduler().cancelTask(helper.getTaskID());
	}
}
