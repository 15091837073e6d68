/*
 * Puffs smoke over the crate for counts 0 to 10. When rewards are shown, it puts two crate-item
 * heads and one stand group per reward at the crate centre. In reveal counts 0 to 9 the two halves
 * slide apart sideways in opposite directions while each reward group moves a tenth of the way to
 * its slot per count. At count 10 the halves are removed, and the groups stay for holdFor more
 * counts.
 */
package me.PM2.AdvancedCrates.animations.split;

import java.util.ArrayList;
import java.util.List;

import me.PM2.AdvancedCrates.animations.CrateAnimation;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.HologramPackets.INMSHandler;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * The crate cracks, splits into two halves that slide apart sideways, and the rewards rise out of
 * the gap to their places.
 */
public class SplitAnimation extends CrateAnimation {

	PacketHologram left, right;
	/**
	 * One stand group per reward, index for index with rewards and slot(i).
	 */
	List<List<PacketHologram>> risen = new ArrayList<>();

	public SplitAnimation(RepeatingTaskHelper taskHelper, Block block, Player pl, Material crateMaterial, Crate crate, INMSHandler handler, String direction) {
		super(taskHelper, block, pl, crateMaterial, crate, handler, direction, "Split_Animation_Sounds");
	}

	@Override
	protected boolean intro(int c) {
		// Smoke on even counts only.
		if (c % 2 == 0) particles(center.clone().add(0, 0.5, 0), "SMOKE", "SMOKE_NORMAL", 8);
		return c == 10;
	}

	@Override
	protected void showRewards() {
		left = head(center, crate.getCrateItem().getItem());
		right = head(center, crate.getCrateItem().getItem());
		for (int i = 0; i < rewards.size(); i++) risen.add(rewardStand(rewards.get(i), center));
	}

	@Override
	protected boolean reveal(int t) {
		if (t < 10) {
			// Sideways is across the way the opener looks.
			Vector side = new Vector(-facing.getZ(), 0, facing.getX()).multiply(0.12);
			// 0.12 per count for 10 counts leaves each half 1.2 blocks off centre.
			moveBy(left, side);
			moveBy(right, side.clone().multiply(-1));
			for (int i = 0; i < risen.size(); i++) {
				// A tenth of the centre-to-slot offset per count, so after t = 0 to 9 each group
				// sits exactly on slot(i).
				Vector step = slot(i).toVector().subtract(center.toVector()).multiply(0.1);
				risen.get(i).forEach(h -> moveBy(h, step));
			}
		} else if (t == 10) {
			remove(left);
			remove(right);
		}
		// The 10 slide counts come first, then holdFor counts with everything in place.
		return t < holdFor + 10;
	}
}
