package me.PM2.AdvancedCrates.animations.contraband;

import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * One won item of a contraband opening, every tick on the main thread with its own helper: its
 * stand flies from over the crate to the spot in front of the opener, then ContrabandAnimation
 * hands it to ContrabandAnimationRewardFinal. The parent keeps sending the stand while it flies.
 */
public class ContrabandAnimationReward extends BukkitRunnable {

	final RepeatingTaskHelper taskHelper;
	final ContrabandAnimation parent;
	final int whichStand;
	final Location from;

	public ContrabandAnimationReward(RepeatingTaskHelper taskHelper, ContrabandAnimation parent, int whichStand) {
		this.taskHelper = taskHelper;
		this.parent = parent;
		this.whichStand = whichStand;
		// The start is fixed here, but the target is read again every tick, so the item follows
		// the opener as he moves.
		this.from = taskHelper.getHolo().getLocation().clone();
	}

	@Override
	public void run() {
		int c = taskHelper.getCounter();
		// Once the flight is done the item is handed over, without counting on.
		if (c >= parent.flight) {
			parent.handOver(taskHelper, whichStand);
			return;
		}
		PacketHologram holo = taskHelper.getHolo();
		Location to = parent.flightTarget();
		// Straight line, (c + 1) / flight of the way. E.g. with flight 20 it covers 5% on the
		// first tick and arrives on count 19.
		holo.teleport(from.clone().add(to.toVector().subtract(from.toVector()).multiply((c + 1.0) / parent.flight)));
		holo.createTeleportPacket();
		taskHelper.increment();
	}
}
