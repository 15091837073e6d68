package me.PM2.AdvancedCrates;

import me.PM2.AdvancedCrates.rewards.Reward;

import org.bukkit.entity.ArmorStand;

/**
 * A real armor stand an animation keeps, with the reward it shows. The stand is registered in
 * MonthlyCrate's stand list so shutdown removes any that are left.
 */
public class ArmorStands {
	private final ArmorStand stand;
	private Reward reward;

	public ArmorStands(ArmorStand stand) {
		this.stand = stand;
		// Listed at most once, so the single remove in clear() takes the stand off the list.
		if (!MonthlyCrate.containsStand(stand)) MonthlyCrate.addStand(stand);
	}

	public ArmorStand getStand() { return stand; }

	public void setReward(Reward reward) { this.reward = reward; }

	/**
	 * Called after the stand was removed from the world: drops it from the stand list.
	 */
	public void clear() {
		MonthlyCrate.returnStands().remove(stand);
		reward = null;
	}
}
