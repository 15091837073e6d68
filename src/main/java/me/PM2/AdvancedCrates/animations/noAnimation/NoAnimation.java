package me.PM2.AdvancedCrates.animations.noAnimation;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.animations.CrateAnimation;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.rewards.Reward;

import org.bukkit.entity.Player;

/**
 * Opens a crate at once from its constructor, on the caller's thread: its sound, the reward draw
 * (with a best prize when the crate has them), the hand-out or the reroll menu, and the final
 * messages. openCrate counts no running opening for it when a player is given, so none is
 * counted down here.
 */
public class NoAnimation {

	public NoAnimation(Crate crate, Player player) {
		// Without a player nothing is opened.
		if (player == null) return;
		CrateAnimation.playSound("No_Animation_Sounds.On_Crate_Open", Collections.singleton(player), player.getLocation());
		List<Reward> rewards = CrateAnimation.rollRewards(crate, player, true);
		// Each opening gets a fresh random id.
		CrateAnimation.handOut(crate, player, rewards, UUID.randomUUID().toString());
		// With reroll enabled the player's crate is left open here.
		if (!crate.isRerollEnabled()) PlayerData.get(MonthlyCrate.getInstance(), player.getUniqueId()).closeCrate();
	}
}
