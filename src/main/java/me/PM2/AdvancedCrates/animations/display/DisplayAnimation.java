/*
 * The spinning item lives in a single hand stand. Intro turns it 10 degrees of yaw per tick and
 * re-equips it with a random low reward on each change interval. At the opening count, open() puts
 * the first won reward in that stand with its name above, and the other rewards get ring slots.
 * Reveal then holds for 60 counts before the shared ending.
 */
package me.PM2.AdvancedCrates.animations.display;

import java.util.ArrayList;
import java.util.Set;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.animations.CrateAnimation;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

/**
 * Runs every tick: one item turns on a stand over the crate and changes to another random reward
 * every Display_Animation_Item_Change ticks for Display_Animation_Lenght seconds, with the drips
 * and villager sparkles the config turns on. It stops on the first won reward, the others show
 * around it, and the opening ends.
 */
public class DisplayAnimation extends CrateAnimation {

	final Location itemLoc;
	final PacketHologram item;
	final int length, change;
	final boolean water, lava, villager;

	public DisplayAnimation(RepeatingTaskHelper taskHelper, Location crateLoc, Location itemLoc, String crateName, Player pl, Location cratesLocationsKey, Set<Listener> chunks, Crate crate, boolean playPackets) {
		super(taskHelper, pl, crateLoc, crate, "Display_Animation_Sounds");
		this.itemLoc = itemLoc.clone();
		// The location is cloned so that turning the yaw leaves the caller's location as it was.
		this.itemLoc.setYaw(180);
		this.cratesKey = cratesLocationsKey;
		this.chunks = chunks;
		// Seconds are multiplied by 20 ticks and truncated, so 2.5 gives 50.
		this.length = (int) ((Double) MonthlyCrate.defaultConfig.get("Display_Animation_Lenght") * 20);
		// The value is read as ticks and kept at least 1, so the modulo below never divides by
		// zero.
		this.change = Math.max(1, (int) (double) (Double) MonthlyCrate.defaultConfig.get("Display_Animation_Item_Change"));
		this.water = (Boolean) MonthlyCrate.defaultConfig.get("Display_Animation_Water_Drops");
		this.lava = (Boolean) MonthlyCrate.defaultConfig.get("Display_Animation_Lava_Drops");
		this.villager = (Boolean) MonthlyCrate.defaultConfig.get("Display_Animation_Villager_Particle");
		this.holdFor = 60;
		item = hand(this.itemLoc, randomItem());
	}

	ItemStack randomItem() {
		return crate.getRandomRewardLow(new ArrayList<>()).getReward();
	}

	@Override
	protected boolean intro(int c) {
		// Skipping count 0 keeps the item made in the constructor for its first interval.
		if (c > 0 && c % change == 0) {
			hold(item, randomItem());
			sound("On_Item_Change", center);
		}
		Location turned = item.getLocation().clone();
		turned.setYaw(turned.getYaw() + 10);
		item.teleport(turned);
		item.createTeleportPacket();
		if (c % 10 == 0) {
			Location drip = center.clone().add(0, 1.5, 0);
			if (water) particles(drip, "WATERDRIP", "DRIP_WATER", 3);
			if (lava) particles(drip, "LAVADRIP", "DRIP_LAVA", 3);
			if (villager) particles(drip, "HAPPY_VILLAGER", "VILLAGER_HAPPY", 3);
		}
		return c >= length;
	}

	@Override
	protected void open() {
		sound("On_Spinning_Stop", center);
		rewards = rollRewards(crate, pl, false);
		// With no rewards nothing is shown, yet the reveal still holds and the ending runs.
		if (rewards.isEmpty()) return;
		// The first reward goes into the same stand, which stops turning because only intro
		// rotates it.
		hold(item, rewards.get(0).getReward());
		text(itemLoc.clone().add(0, 1.2, 0), nameOf(rewards.get(0).getReward()));
		// Index 0 is skipped since that reward sits on the spinning stand, so the others take ring
		// slots 1 onward.
		for (int i = 1; i < rewards.size(); i++) rewardStand(rewards.get(i), slot(i));
	}
}
