package me.PM2.AdvancedCrates.gui.reroll;

import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.animations.CrateAnimation;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.Menu;
import me.PM2.AdvancedCrates.inventory.InventoryBuilder;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.rewards.CompressedRerollPermission;
import me.PM2.AdvancedCrates.rewards.GiveOutRewards;
import me.PM2.AdvancedCrates.rewards.ItemBuilder;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.AdvancedCrates.utils.Utils;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Shows the rewards a crate opening won, opened by the animations instead of handing them out
 * when the crate has RerollEnabled. Rerolling draws them again, as often as the best of the
 * crate's RerollPermissions ("permission;amount;message for those without it") allows; accepting
 * queues them like the animations' ending does. Rewards not accepted within RerollTime seconds are
 * handed out as they are.
 */
public class RerollReward extends Menu {
	Crate crate;
	List<Reward> rewards = new ArrayList<>();
	List<CompressedRerollPermission> permissions = new ArrayList<>();
	int rerollsLeft = 0;
	boolean accepted = false;

	public RerollReward(Player player, Menu previousMenu, String title, Crate crate, List<Reward> rewards, List<ItemStack> prizes, boolean playPackets) {
		super(MonthlyCrate.getInstance(), player, previousMenu, title);
		this.crate = crate;
		// The animations list each won reward twice (Round once when it is drawn, once when it is
		// revealed), so every second listing of a reward is left out.
		List<Reward> unpaired = new ArrayList<>();
		for (Reward reward : rewards) {
			// remove() goes by equals, so [A, B, A, B] keeps A and B, and [A, A, A] keeps A twice.
			// Nulls are skipped.
			if (reward != null && !unpaired.remove(reward)) {
				unpaired.add(reward);
				this.rewards.add(reward);
			}
		}
		for (String line : crate.getConfig().getStringList("RerollPermissions")) {
			// The limit of 3 lets the message contain ";". A missing or non-numeric amount gives 0
			// rerolls.
			String[] parts = line.split(";", 3);
			permissions.add(new CompressedRerollPermission(parts[0], parts.length > 1 && Utils.isInt(parts[1]) ? Integer.parseInt(parts[1]) : 0, parts.length > 2 ? parts[2] : ""));
		}
		// Only the largest amount among the held permissions counts; amounts are not added. With
		// none held, 0 rerolls remain.
		permissions.stream().filter(perm -> player.hasPermission(perm.getPermission())).forEach(perm -> rerollsLeft = Math.max(rerollsLeft, perm.getAmount()));

		new BukkitRunnable() {
			@Override
			public void run() {
				if (accepted)
					return;
				// The inventory is closed only if this menu is still the open one, so another menu
				// the player moved to stays open.
				if (PlayerData.get(getAMC(), player.getUniqueId()).getOpenMenu() == RerollReward.this)
					player.closeInventory();
				// An unset or empty message is not sent.
				if (getAMC().getMessages().get("Took_Too_Long_To_Reroll") != null && !getAMC().getMessages().get("Took_Too_Long_To_Reroll").equals(""))
					Common.tell(player, getAMC().getMessages().get("Took_Too_Long_To_Reroll"));
				accept();
			}
		}.runTaskLater(getAMC(), crate.getConfig().getInt("RerollTime", 30) * 20L);
	}

	@Override
	public void openMenu() {
		// The won rewards fill the first rows; the last row holds Reroll (slot 3) and Accept (5).
		InventoryBuilder inv = createDefault(getRowsFor(0, rewards.size(), 1) + 9);
		for (int i = 0; i < rewards.size(); i++)
			inv.setItem(i, rewards.get(i).getSaveableItemBuilder().getItem().clone());
		int row = getIb().getInventory().getSize() - 9;
		inv.setItem(row + 3, new ItemBuilder(XMaterial.YELLOW_WOOL).setName("&eReroll").setLore("&7Rerolls left: &f" + rerollsLeft));
		inv.setItem(row + 5, new ItemBuilder(XMaterial.LIME_WOOL).setName("&aAccept"));
		inv.open();
		putInMenu();
	}

	@Override
	public void handleClick(int slot) {
		// This is worked out from the open inventory's size, so clicks match the layout openMenu
		// built.
		int row = getIb().getInventory().getSize() - 9;
		if (slot == row + 3)
			reroll();
		if (slot == row + 5) {
			getP().closeInventory();
			accept();
		}
	}

	@Override
	public boolean handleInput(String input, String option) {
		return false;
	}

	/**
	 * Draws every won reward again from its own list (low or high), keeping guaranteed ones, and
	 * leaving out rewards the player's permissions blacklist and, with RewardsDontRepeat, the other
	 * rewards already won.
	 */
	void reroll() {
		if (accepted)
			return;
		if (rerollsLeft <= 0) {
			// With no rerolls left, each permission the player lacks sends its message, if it has
			// one.
			permissions.stream().filter(perm -> !getP().hasPermission(perm.getPermission()) && !perm.getAdditionalNoPermMessage().isEmpty())
					.forEach(perm -> Common.tell(getP(), perm.getAdditionalNoPermMessage()));
			return;
		}
		rerollsLeft--;
		List<Reward> blacklisted = CrateAnimation.blacklisted(crate.getBlacklistedPermissions().entrySet(), getP());
		blacklisted.addAll(CrateAnimation.blacklisted(crate.getBlacklistedPermissionsHigh().entrySet(), getP()));
		for (int i = 0; i < rewards.size(); i++) {
			if (rewards.get(i).isGuaranteedReward())
				continue;
			List<Reward> exclude = new ArrayList<>(blacklisted);
			// rewards is updated in place. This also excludes the reward being replaced and any
			// drawn earlier in this loop.
			if (crate.getRewardsDontRepeat())
				exclude.addAll(rewards);
			// The pool follows the current reward: the high list if it holds it, else the low
			// list.
			Reward reward = crate.getHighRewards().contains(rewards.get(i)) ? crate.getRandomRewardHigh(exclude) : crate.getRandomRewardLow(exclude);
			// A null draw keeps the old reward.
			if (reward != null)
				rewards.set(i, reward);
		}
		openMenu();
	}

	void accept() {
		if (accepted)
			return;
		// This is set first, so the timer and a later Accept click both return early and the
		// rewards are queued only once.
		accepted = true;
		// Each accept uses a fresh random id as its queue key.
		String id = UUID.randomUUID().toString();
		crate.getRewardsGiveQueue().put(id, new GiveOutRewards(id, getP(), rewards, System.currentTimeMillis(), crate));
		Utils.sendFinalMessages(crate, rewards, getP());
		PlayerData.get(getAMC(), getP().getUniqueId()).closeCrate();
	}
}
