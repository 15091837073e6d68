/*
 * Circles a white and a black concrete head round the crate, half a turn apart. Each count places
 * both afresh from the count alone through around, so their paths shrink in, rise and turn until
 * count TURNS. At that count both are removed with a burst of spell particles and the intro ends.
 */
package me.PM2.AdvancedCrates.animations.yinyang;

import com.cryptomorin.xseries.XMaterial;

import me.PM2.AdvancedCrates.animations.CrateAnimation;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.INMSHandler;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A white and a black block chase each other round the crate, half a turn apart, spiralling in
 * and up until they meet above it and the crate opens.
 */
public class YinYangAnimation extends CrateAnimation {

	/**
	 * Counts to the meeting point; also the denominator that takes the radius argument from 2 to
	 * 0.
	 */
	static final int TURNS = 30;

	PacketHologram yin, yang;

	public YinYangAnimation(RepeatingTaskHelper taskHelper, Block block, Player pl, Material crateMaterial, Crate crate, INMSHandler handler, String direction) {
		super(taskHelper, block, pl, crateMaterial, crate, handler, direction, "YinYang_Animation_Sounds");
		// Placed at count 0's positions, the same ones intro's first moveTo gives.
		yin = head(around(0, 0), XMaterial.WHITE_CONCRETE.parseItem());
		yang = head(around(0, Math.PI), XMaterial.BLACK_CONCRETE.parseItem());
	}

	@Override
	protected boolean intro(int c) {
		moveTo(yin, around(c, 0));
		moveTo(yang, around(c, Math.PI));
		if (c == TURNS) {
			remove(yin);
			remove(yang);
			particles(center.clone().add(0, 1.5, 0), "INSTANT_SPELL", "SPELL_INSTANT", 30);
		}
		return c == TURNS;
	}

	Location around(int c, double phase) {
		// Height goes from 0.5 at c=0 to 2.0 at c=30 in 0.05 steps. The second argument falls
		// linearly from 2.0 to 0 (1.0 at c=15). The third grows by 0.35 per count plus the phase,
		// and phase PI puts yang opposite yin.
		return Utils.getLocationAroundCircle(center.clone().add(0, 0.5 + c * 0.05, 0), 2.0 * (TURNS - c) / TURNS, c * 0.35 + phase, 1, 0);
	}
}
