/*
 * Adds no props or particles: the intro ends on count 4, and the hold time is shortened to 15
 * counts in the constructor.
 */
package me.PM2.AdvancedCrates.animations.quick;

import me.PM2.AdvancedCrates.animations.CrateAnimation;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.HologramPackets.INMSHandler;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * The crate pops after a moment and the rewards show briefly.
 */
public class QuickCrate extends CrateAnimation {

	public QuickCrate(RepeatingTaskHelper taskHelper, Block block, Player pl, Material crateMaterial, Crate crate, INMSHandler handler, String direction) {
		super(taskHelper, block, pl, crateMaterial, crate, handler, direction, "Quick_Animation_Sounds");
		// Set after super has run, so it replaces whatever holdFor the base constructor left.
		holdFor = 15;
	}

	@Override
	protected boolean intro(int c) {
		// Nothing is drawn; the intro only waits out counts 0 to 4.
		return c == 4;
	}
}
