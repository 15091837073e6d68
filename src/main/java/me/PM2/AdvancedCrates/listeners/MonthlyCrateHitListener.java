/*
 * Listens on item and world events around crates: a crate or pouch item in the hand, and any
 * entity, dropped item or block that MonthlyCrate's collections mark as protected. Each protection
 * handler cancels its event only when the entity, item or block is found in those shared
 * collections or in the contraband helper list, so everything else behaves normally.
 */
package me.PM2.AdvancedCrates.listeners;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.utils.Common;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Crate and pouch items in the hand (the right-click hint, placing in adventure mode), and the
 * protection of what the animations put in the world: stands, dropped items and contraband
 * blocks.
 */
public class MonthlyCrateHitListener implements Listener {
    MonthlyCrate instance;

    public MonthlyCrateHitListener(MonthlyCrate ins) {
        instance = ins;
    }

    @EventHandler
    public void onCrateItemUse(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        ItemStack item = e.getItem();
        // Items that are neither a crate nor a pouch leave the interaction alone.
        if (!MonthlyCrate.isAcrate(item) && !MonthlyCrate.isApouch(item))
            return;
        if (e.getAction() == Action.RIGHT_CLICK_AIR) {
            // Every line of the Player_RightClick_Air list is sent, with %player%, %player_name%
            // and {player_name} all replaced by the name; the braces are escaped because
            // replaceAll takes a regex.
            for (String line : instance.getMessagesList().get("Player_RightClick_Air")) {
                Common.tell(p, line.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
            }
            return;
        }
        // Adventure-mode players never place blocks, so with Adventure_Mode on the placement is
        // passed on as the BlockPlaceEvent that opens crates and pouches. A click on a placed crate
        // is left to the crate itself.
        if (e.getAction() == Action.RIGHT_CLICK_BLOCK && p.getGameMode() == GameMode.ADVENTURE
                && (boolean) MonthlyCrate.defaultConfig.get("Adventure_Mode") && CrateHitListener.crateAt(e.getClickedBlock().getLocation()) == null) {
            e.setCancelled(true);
            // The would-be block is the neighbour on the clicked face, e.g. the block above for a
            // click on a top face; it is passed on with canBuild true.
            Block placed = e.getClickedBlock().getRelative(e.getBlockFace());
            Bukkit.getPluginManager().callEvent(new BlockPlaceEvent(placed, placed.getState(), e.getClickedBlock(), item, p, true, e.getHand()));
        }
    }

    @EventHandler
    public void onStandHit(EntityDamageByEntityEvent e) {
        if (isProtected(e.getEntity()))
            e.setCancelled(true);
    }

    @EventHandler
    public void onStandManipulate(PlayerArmorStandManipulateEvent e) {
        if (isProtected(e.getRightClicked()))
            e.setCancelled(true);
    }

    @EventHandler
    public void onItemPickup(EntityPickupItemEvent e) {
        if (MonthlyCrate.protectedItems.contains(e.getItem()))
            e.setCancelled(true);
    }

    @EventHandler
    public void onContrabandBreak(BlockBreakEvent e) {
        // Both sides are reduced to block locations, so a contraband location inside the block
        // still matches; helpers without a location are skipped.
        if (instance.getContrabandBlockProtection().stream().anyMatch(helper -> helper.getContrabandLocation() != null
                && helper.getContrabandLocation().getBlock().getLocation().equals(e.getBlock().getLocation())))
            e.setCancelled(true);
    }

    /**
     * Armour stands are checked with MonthlyCrate.containsStand, and any entity against the
     * entities and fake-entity collections.
     */
    static boolean isProtected(Entity entity) {
        return (entity instanceof ArmorStand && MonthlyCrate.containsStand((ArmorStand) entity))
                || MonthlyCrate.entities.contains(entity) || MonthlyCrate.allFakeEntities.contains(entity);
    }
}
