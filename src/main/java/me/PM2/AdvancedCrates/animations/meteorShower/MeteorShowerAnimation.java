/*
 * Drops five magma-block heads, one launched every 4 counts from ring points 8 blocks above the
 * crate, and moves each in a straight line onto the crate centre in 8 equal steps with flame
 * particles. On landing each head is removed with an explosion particle. The meteors list holds
 * launched heads in launch order, so index i always matches ring point sky(i), which the per-count
 * step is recomputed from.
 */
package me.PM2.AdvancedCrates.animations.meteorShower;

import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;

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
 * Burning meteors come down one after another from all around the sky, trailing flames, and
 * strike the crate; the fifth breaks it open.
 */
public class MeteorShowerAnimation extends CrateAnimation {

	/**
	 * METEORS is how many fall, EVERY the counts between launches and FALL the moves each fall
	 * takes.
	 */
	static final int METEORS = 5, EVERY = 4, FALL = 8;

	List<PacketHologram> meteors = new ArrayList<>();

	public MeteorShowerAnimation(RepeatingTaskHelper taskHelper, Block block, Player pl, Material crateMaterial, Crate crate, INMSHandler handler, String direction) {
		super(taskHelper, block, pl, crateMaterial, crate, handler, direction, "MeteorShower_Animation_Sounds");
	}

	@Override
	protected boolean intro(int c) {
		for (int i = 0; i < meteors.size(); i++) {
			// Meteor i is added at count i*EVERY after the loop, so its first move comes one count
			// later with flown = 1.
			int flown = c - i * EVERY;
			// Landed meteors are skipped; remove ran for them when flown reached FALL.
			if (flown > FALL) continue;
			// One FALL-th of the ring-to-centre vector per count, so 8 moves (flown 1 to 8) bring
			// it exactly onto the centre.
			moveBy(meteors.get(i), center.toVector().subtract(sky(i).toVector()).multiply(1.0 / FALL));
			particles(meteors.get(i).getLocation().clone().add(0, HEAD, 0), "MOBSPAWNER_FLAMES", "FLAME", 5);
			if (flown == FALL) {
				remove(meteors.get(i));
				particles(center.clone().add(0, 0.5, 0), "EXPLOSION_HUGE", "EXPLOSION_HUGE", 1);
			}
		}
		// c/EVERY < METEORS stops launches after five, at counts 0, 4, 8, 12 and 16.
		if (c % EVERY == 0 && c / EVERY < METEORS) meteors.add(head(sky(c / EVERY), XMaterial.MAGMA_BLOCK.parseItem()));
		// The last meteor launches at 16 and lands at 16 + 8 = 24, which is when this returns
		// true.
		return c == (METEORS - 1) * EVERY + FALL;
	}

	Location sky(int i) {
		// Raised 8 blocks. The same i always gives the same point, so launch and fall steps agree.
		return Utils.getLocationAroundCircle(center, 6, 0, METEORS, i).add(0, 8, 0);
	}
}
