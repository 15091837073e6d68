/*
 * Builds a read-only preview inventory for a crate: every low reward and then every high reward is
 * cloned, renamed, given lore with its percentage and chance filled in, tagged as a preview and
 * laid into consecutive slots. All the work happens in the constructor, which registers the menu
 * as the player's open menu, fills the inventory and opens it. The click, input and open overrides
 * here are empty, and handleInput returns false.
 */
package me.PM2.AdvancedCrates.previeweditor;

import de.tr7zw.advancedcrates.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.gui.Menu;
import me.PM2.AdvancedCrates.inventory.InventoryBuilder;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.Common;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RewardPreview extends Menu {

    Crate crate;

    @Override
    public void manageClick(int slot) {

    }

    @Override
    public boolean handleInput(String input, String option) {
        return false;
    }
    /**
     * Slot for the next reward; rewards fill slots 0, 1, 2 and so on in list order.
     */
    int nextSlot = 0;
    public RewardPreview(Player player, Menu previousMenu, String crateName, Crate crate) {

        super(MonthlyCrate.getInstance(), player, previousMenu, crate.getPreviewTitle());
        PlayerData.get(MonthlyCrate.getInstance(), player.getUniqueId()).setOpenMenu(this);
        InventoryBuilder inventoryBuilder = createDefault(crate.getPreviewSize());
        this.crate = crate;
        List<Reward> rewards = new ArrayList<>();

        rewards.addAll(crate.getLowRewards());
        rewards.addAll(crate.getHighRewards());

        for (Reward reward : rewards) {

            // Cloned so that renaming and relore below change only the preview copy, not the
            // stored reward item.
            ItemStack previewItem = reward.getSaveableItemBuilder().getItem().clone();
            ItemMeta previewMeta = previewItem.getItemMeta();
            // The name falls back from the preview name to the item builder's display name, and
            // then to a fixed prompt text.
            previewMeta.setDisplayName(
                    Common.colorize(reward.getRewardPreviewName() != null ? reward.getRewardPreviewName() :
                            reward.getItemBuilder().getDisplayName() != null ? reward.getItemBuilder().getDisplayName() : "Set a custom name for this reward")

            );
            List<String> lores = previewMeta.hasLore() ? previewMeta.getLore() : new ArrayList<>();

            // Non-empty preview lores replace the item's own lore entirely; otherwise the item's
            // lore, or an empty list, is kept.
            if (!reward.getRewardPreviewLores().isEmpty()) {

                lores = Common.colorizeList(reward.getRewardPreviewLores() != null ? reward.getRewardPreviewLores() :
                        reward.getItemBuilder().getLores() != null && !reward.getItemBuilder().getLores().isEmpty() ? reward.getItemBuilder().getLores() : new ArrayList<>());

            }

            // Each lore line has %percentage% replaced by the crate's percentage for this reward
            // and %chance% by the reward's raw chance, both written with Double.toString.
            lores = lores.stream().map(l -> l.replace("%percentage%", Double.toString(crate.getRewardPercentage(reward))).replace("%chance%", Double.toString(reward.getChance()))).collect(Collectors.toList());

            previewMeta.setLore(lores);
            previewItem.setItemMeta(previewMeta);
            NBTItem nbtItem = new NBTItem(previewItem);

            // Marks the item so clicks on it are recognised as a preview
            nbtItem.setString("AMC", "Preview");

            // Rewards beyond the preview size are skipped, e.g. 30 rewards in a 27-slot preview
            // show only the first 27.
            if (nextSlot < crate.getPreviewSize()) {

                inventoryBuilder.setItem(nextSlot, nbtItem.getItem());
                nextSlot++;
            }


        }

        inventoryBuilder.open();
        putInMenu();
    }

    @Override
    public void openMenu() {

    }

    @Override
    public void handleClick(int slot) {

    }
}
