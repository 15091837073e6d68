/*
 * Sparkles the crate, then places the rewards one at a time. showRewards is left empty, so no
 * rewards appear at the usual moment. reveal then puts reward i above the crate at count i*EACH
 * with a firework spark, and keeps returning true for 20 counts after the last slot time.
 */
package me.PM2.AdvancedCrates.animations.reveal;

import me.PM2.AdvancedCrates.animations.CrateAnimation;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.HologramPackets.INMSHandler;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * The crate glows, vanishes, and the rewards are revealed above it one by one.
 */
public class RevealAnimation extends CrateAnimation {

	static final int EACH = 8;

	public RevealAnimation(RepeatingTaskHelper taskHelper, Block block, Player pl, Material crateMaterial, Crate crate, INMSHandler handler, String direction) {
		super(taskHelper, block, pl, crateMaterial, crate, handler, direction, "Reveal_Animation_Sounds");
	}

	@Override
	protected boolean intro(int c) {
		// Particles on counts 0, 4, 8 and 12; the intro ends at 12.
		if (c % 4 == 0) particles(center.clone().add(0, 1, 0), "INSTANT_SPELL", "SPELL_INSTANT", 10);
		return c == 12;
	}

	/**
	 * Emptied so reveal alone places the rewards.
	 */
	@Override
	protected void showRewards() {
	}

	@Override
	protected boolean reveal(int t) {
		int i = t / EACH;
		// Reward i appears at t = i*EACH; 3 rewards appear at t = 0, 8 and 16.
		if (t % EACH == 0 && i < rewards.size()) {
			Location at = slot(i);
			rewardStand(rewards.get(i), at);
			particles(at, "FIREWORKS_SPARK", "FIREWORKS_SPARK", 10);
		}
		// With 3 rewards this turns false at t = 3*8 + 20 = 44.
		return t < rewards.size() * EACH + 20;
	}
}
