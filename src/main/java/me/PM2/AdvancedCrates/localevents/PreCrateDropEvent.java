/*
 * Cancellable Bukkit event carrying a player and a list of item stacks, flagged as either crate
 * keys or a crate block. Exactly one of the two flags is set, chosen by the constructor's boolean.
 */
package me.PM2.AdvancedCrates.localevents;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class PreCrateDropEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private Player player = null;
    private List<ItemStack> items;
    private boolean isCrateKey = false;
    private boolean isCrateBlock = false;
    private boolean cancelled = false;


    /**
     * crateKey true marks the items as keys and false marks them as a crate block, so isCrateKey
     * and isCrateBlock are never both true.
     */
    public PreCrateDropEvent(Player player, List<ItemStack> items, boolean crateKey) {
        this.player = player;
        this.items = items;
        if(crateKey) this.isCrateKey = true;
        else this.isCrateBlock = true;
    }

    public PreCrateDropEvent(Player player, ItemStack item, boolean crateKey) {
        // Arrays.asList gives a fixed-size list, so listeners using getItems on this form can
        // replace the element but not add or remove any.
        this(player, Arrays.asList(item), crateKey);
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

    public boolean isCrateBlock() {
        return isCrateBlock;
    }

    public boolean isCrateKey() {
        return isCrateKey;
    }

    public List<ItemStack> getItems() {
        return items;
    }

}
