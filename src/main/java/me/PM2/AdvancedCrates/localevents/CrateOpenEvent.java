/*
 * Bukkit event carrying a player and the crate they are opening, which listeners may cancel. Key
 * checks and the key, item and reward getters all read straight from the wrapped crate, so each
 * call reflects that crate's current settings.
 */
package me.PM2.AdvancedCrates.localevents;

import java.util.List;

import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.rewards.Reward;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class CrateOpenEvent extends Event implements Cancellable {

    /**
     * Shared by every instance; Bukkit needs getHandlers and the static getHandlerList to return
     * this same list.
     */
    private static final HandlerList handlers = new HandlerList();
    private Player player = null;
    private Crate crate;
    private boolean cancelled = false;


    public CrateOpenEvent(Player player, Crate crate) {
        this.player = player;
        this.crate = crate;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean b) {
        this.cancelled = b;
    }

    /**
     * True only when the stack matches the crate's key under the crate's own name, lore,
     * enchantment and NBT match flags and also holds at least the required key count; for example,
     * a requirement of 3 fails on a stack of 2 matching keys.
     */
    public boolean passesKeyCheck(ItemStack key) {
        return crate.getKeyBuilder().keyMatchesToStack(key, crate.isKeyNeedsNameMatch(),
        crate.isKeyNeedsLoreMatch(), crate.isKeyNeedsEnchantsMatch(), crate.isKeyNeedsNBTMatch()) && crate.getHowManyKeysRequires() <= key.getAmount();
    }

    public ItemStack getCrateKey() {
        return crate.getKeyBuilder().getItem();
    }

    public ItemStack getCrateItem() {
        return crate.getCrateItem().getItem();
    }

    public int getRewardAmount() {
        return crate.getSize();
    }

    public List<Reward> getAllRewards() {
        return crate.getAllRewards();
    }

}
