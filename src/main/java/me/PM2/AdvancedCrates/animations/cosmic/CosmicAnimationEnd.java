package me.PM2.AdvancedCrates.animations.cosmic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.animations.CrateAnimation;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;

import org.bukkit.Location;

/**
 * The second stage of a cosmic opening, every tick on the helper PreCosmicAnimation hands over:
 * the rewards fly out of the giant chest one after another to a ring around it, each getting its
 * name once it lands. Then the chest goes and the opening ends.
 */
public class CosmicAnimationEnd extends CrateAnimation {

	static final int FLIGHT = 10;

	final PacketHologram chest;
	final List<PacketHologram> flying = new ArrayList<>();

	public CosmicAnimationEnd(PreCosmicAnimation pre, PacketHologram chest) {
		super(pre);
		this.chest = chest;
		// Rewards fly for 10 counts each, then hold 60 counts.
		this.holdFor = 60;
		// The reveal starts at step 0 on the first run, and intro never runs. open() skips
		// breaking the crate because opened was copied as true.
		this.openedAt = taskHelper.getCounter();
		open();
	}

	@Override
	protected boolean intro(int c) {
		return true;
	}

	@Override
	protected void showRewards() {
		rewards.forEach(r -> flying.add(head(chestTop(), r.getReward())));
	}

	Location chestTop() {
		return chest.getLocation().clone().add(0, HEAD, 0);
	}

	@Override
	protected boolean reveal(int t) {
		// Reward i flies during steps 10i to 10i + 9 and gets its name on the last. The chest goes
		// at step 10n, and the opening ends at 10n + 60.
		int i = t / FLIGHT;
		if (i < flying.size()) {
			if (t % FLIGHT == 0) sound("While_Individual_Rewards_Fly", center);
			// The chest stays put, so ten tenths of this step land the item 1 block above its
			// slot.
			moveBy(flying.get(i), slot(i).add(0, 1, 0).toVector().subtract(chestTop().toVector()).multiply(1.0 / FLIGHT));
			if (t % FLIGHT == FLIGHT - 1)
				MonthlyCrate.publicHologramCosmicPacket(slot(i).add(0, 1, 0), pl, Arrays.asList(nameOf(rewards.get(i).getReward())), handler).forEach(this::add);
		} else if (i == flying.size() && t % FLIGHT == 0) {
			remove(chest);
		}
		return t < flying.size() * FLIGHT + holdFor;
	}
}
