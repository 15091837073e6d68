package me.PM2.AdvancedCrates.animations.contraband;

import java.util.ArrayList;
import java.util.List;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.animations.CrateAnimation;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Runs every tick. Mystery items appear one by one over the crate, circle there and vanish one by
 * one; then the crate opens and each won item flies to the opener (ContrabandAnimationReward) and
 * spins in front of him (ContrabandAnimationRewardFinal) for Contraband_Won_Items_Displayed_Time
 * before the opening ends. The crate location is protected meanwhile.
 */
public class ContrabandAnimation extends CrateAnimation {

	final MonthlyCrate plugin;
	final List<PacketHologram> mystery = new ArrayList<>();
	final List<RepeatingTaskHelper> items = new ArrayList<>();
	final int count, spawn, floating, disappear, flight, displayed;
	final double speed, height;

	public ContrabandAnimation(RepeatingTaskHelper taskHelper, Block crateBlock, Crate crate, String unused, Player pl, MonthlyCrate plugin, boolean playPackets) {
		super(taskHelper, pl, crateBlock.getLocation(), crate, "Contraband_Animation_Sounds");
		this.plugin = plugin;
		// Removed again in finish(), after the common ending.
		plugin.getContrabandBlockProtection().add(taskHelper);
		taskHelper.setContrabandLocation(placed);
		// At least one mystery item, even for a size of 0.
		count = Math.max(1, crate.getSize());
		spawn = ticks("Contraband_Floating_Item_Spawn_Interval");
		floating = ticks("Contraband_Floating_Items_Time");
		disappear = ticks("Contraband_Floating_Item_Disappear_Interval");
		flight = ticks("Contraband_Final_Items_Floating_Time");
		displayed = ticks("Contraband_Won_Items_Displayed_Time");
		speed = (Double) MonthlyCrate.defaultConfig.get("Contraband_Floating_Item_Animation_Speed");
		height = (Double) MonthlyCrate.defaultConfig.get("Contraband_Height");
		// The reveal covers the flight plus the display time.
		holdFor = flight + displayed;
	}

	static int ticks(String key) {
		// Seconds to ticks, at least 1, e.g. 0.5 gives 10 and 0 gives 1.
		return Math.max(1, (int) ((Double) MonthlyCrate.defaultConfig.get(key) * 20));
	}

	@Override
	protected boolean intro(int c) {
		for (int i = 0; i < mystery.size(); i++) {
			if (mystery.get(i) == null) continue;
			// E.g. count 3, spawn 10, floating 40, disappear 5: items spawn at 0, 10 and 20 and
			// vanish at 60, 65 and 70.
			if (c == (count - 1) * spawn + floating + i * disappear) {
				remove(mystery.get(i));
				mystery.set(i, null);
				sound("On_Item_Disappear", center);
			} else moveTo(mystery.get(i), circling(c, i));
		}
		// A new item every spawn counts, starting at count 0.
		if (c % spawn == 0 && mystery.size() < count) {
			mystery.add(head(circling(c, mystery.size()), crate.getRandomRewardLow(new ArrayList<>()).getReward()));
			sound("On_Item_Reveal", center);
		}
		taskHelper.getContrabandShownToPlayers().addAll(shownToPlayers);
		// The same count the last item vanishes; with the numbers above, 2 × 15 + 40 = 70.
		return c == (count - 1) * (spawn + disappear) + floating;
	}

	Location circling(int c, int i) {
		// The ring turns 0.05 × speed further every count.
		return Utils.getLocationAroundCircle(center.clone().add(0, height, 0), 1.2, c * 0.05 * speed, count, i);
	}

	/** Each won item gets its own helper and a flight towards the opener. */
	@Override
	protected void open() {
		breakCrate();
		rewards = rollRewards(crate, pl, false);
		for (int i = 0; i < rewards.size(); i++) {
			RepeatingTaskHelper h = new RepeatingTaskHelper();
			h.setHolo(hand(center.clone().add(0, height, 0), rewards.get(i).getReward()));
			h.setReward(rewards.get(i));
			ContrabandAnimationReward reward = new ContrabandAnimationReward(h, this, i);
			h.setMysteryAnimationRewardInstance(reward);
			h.setTaskID(Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(MonthlyCrate.getInstance(), reward, 0L, 1L));
			items.add(h);
		}
	}

	Location flightTarget() {
		return ContrabandAnimationRewardFinal.getFixedLocation(pl, 5, pl.getEyeHeight() - 1.7);
	}

	/** The flight is over: the item's stand goes on spinning in front of the opener on the same helper. */
	void handOver(RepeatingTaskHelper h, int whichStand) {
		Bukkit.getScheduler().cancelTask(h.getTaskID());
		// The parent stops sending the stand, and its finish() no longer destroys it.
		holograms.remove(h.getHolo());
		// The final stage counts from 0 on the same helper.
		h.setCounter(0);
		// Those who see the stand are its viewers in the final stage; its name stand is new to them.
		h.getShownToPlayers().addAll(shownToPlayers);
		ContrabandAnimationRewardFinal spinning = new ContrabandAnimationRewardFinal(h, crate, pl, h.getHolo(), h.getReward(), rewards.size(), whichStand, handler, center, null, null, soundHearingDistance);
		shownToPlayers.forEach(p -> spinning.textHolo.sendAllPackets(p, true));
		h.setTaskID(Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(MonthlyCrate.getInstance(), spinning, 0L, 1L));
	}

	@Override
	protected boolean reveal(int t) {
		// On the last count each final stage is cleared; the opening ends that same count.
		if (t == holdFor) items.forEach(h -> {
			if (h.getMysteryFinalInstance() != null) h.getMysteryFinalInstance().clear();
		});
		return t < holdFor;
	}

	@Override
	protected void finish() {
		super.finish();
		plugin.getContrabandBlockProtection().remove(taskHelper);
	}
}
