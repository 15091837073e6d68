package me.PM2.AdvancedCrates.listeners;

import java.util.List;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.locationHandler.LocationConfigInfo;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.utils.Common;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Left-clicks on placed crate blocks: the reward preview, removal by a sneaking admin, and the
 * block-check mode. Crate blocks cannot be broken.
 */
public class CrateHitListener implements Listener {

    MonthlyCrate ac;

    public CrateHitListener(MonthlyCrate plugin) {
        ac = plugin;
    }

    /**
     * The lookup key of a block location, the same form the location handler and locations.yml
     * use, e.g. "world=world,x=10.0,y=64.0,z=-4.0".
     */
    static String path(Location loc) {
        return "world=" + loc.getWorld().getName() + ",x=" + loc.getX() + ",y=" + loc.getY() + ",z=" + loc.getZ();
    }

    /**
     * The crate placed at this block location, or null when there is none.
     */
    static Crate crateAt(Location loc) {
        LocationConfigInfo info = MonthlyCrate.getLocationHandler().getLocationInfo(path(loc));
        return info == null ? null : MonthlyCrate.getCratesHandler().getCrate(info.getCrateName());
    }

    @EventHandler
    public void onCrateHit(PlayerInteractEvent e) {
        if (e.getAction() != Action.LEFT_CLICK_BLOCK)
            return;
        Player pl = e.getPlayer();
        Location loc = e.getClickedBlock().getLocation();
        Crate crate = crateAt(loc);

        // BlockCheck mode (/ac blockCheck on) tells the clicked block, written as the
        // OnlyPlaceableAt settings take it, and its crate instead.
        if (Boolean.TRUE.equals(MonthlyCrate.CheckCoordinatesMode.get(pl))) {
            Common.tell(pl, "&d&l [AC] &eworld=" + loc.getWorld().getName() + ",x=" + loc.getBlockX() + ",y=" + loc.getBlockY() + ",z=" + loc.getBlockZ()
                    + (crate == null ? " &7(no crate)" : " &fcrate=" + crate.getName()));
            e.setCancelled(true);
            return;
        }
        if (crate == null)
            return;
        e.setCancelled(true);

        if (pl.isSneaking() && (pl.isOp() || pl.hasPermission("AC.Remove"))) {
            removeCrate(pl, loc);
            return;
        }
        if (PlayerData.get(ac, pl.getUniqueId()).isInOpenMenu() || !crate.isRewardPreviewEnabled())
            return;
        crate.openRewardPreview(pl);
    }

    @EventHandler
    public void onCrateBreak(BlockBreakEvent e) {
        if (crateAt(e.getBlock().getLocation()) != null)
            e.setCancelled(true);
    }

    /**
     * Removes the crate at the block the same way /ac remove removes the one the player looks at.
     */
    void removeCrate(Player pl, Location loc) {
        List<String> locations = MonthlyCrate.LocationConfig.getStringList("locations");
        String crateName = null;
        for (String name : MonthlyCrate.CrateNames)
            for (String direction : new String[] {"SOUTH", "NORTH", "EAST", "WEST"})
                if (locations.remove(path(loc) + ",crate=" + name + ",direction=" + direction))
                    crateName = name;
        if (crateName == null) {
            Common.tell(pl, "&cCrate was not removed, couldn't find the crate");
            return;
        }
        MonthlyCrate.LocationConfig.set("locations", locations);
        MonthlyCrate.LocationConfig.save();
        Common.tell(pl, "&d&l [AC] &fCrate has been successfully removed!");

        Crate crate = MonthlyCrate.getCratesHandler().getCrate(crateName);
        crate.getBlockData().remove(loc);
        crate.getOldData().remove(loc);
        crate.getChestMaterial().remove(loc);
        if (crate.getPlacedLocations().remove(loc)) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getWorld() != loc.getWorld())
                    continue;
                crate.getHolograms(player.getUniqueId(), loc).forEach(hologram -> crate.getHandler().sendPacket(player, hologram.getDestroyPacket()));
                crate.removeHologramLoc(player.getUniqueId(), loc);
                if (crate.getRewardPreviewItem() != null && crate.getRewardPreviewItem().getDroppedItemsDestroyPackets().containsKey(loc))
                    crate.getRewardPreviewItem().getDroppedItemsDestroyPackets().get(loc).forEach(packet -> crate.getHandler().sendPacket(player, packet));
            }
        }
        MonthlyCrate.getLocationHandler().removeLocation(MonthlyCrate.getLocationHandler().getLocationInfo(path(loc)));
    }
}
