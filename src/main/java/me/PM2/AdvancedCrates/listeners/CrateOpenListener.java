/*
 * Handles a right-click on a block that the location handler maps to a crate. After the click is
 * cancelled, a fixed chain of checks runs: already opening, permission, free inventory space, busy
 * block and keys. Each failed check returns, and most of them tell the player why. Only then is
 * CrateOpenEvent fired, so another plugin can still cancel before any key is taken. The key is
 * then consumed and MonthlyCrate.openCrate runs, either at once or after the opening state and
 * hologram hiding are set up, with MonthlyCrate's static sets and the player's PlayerData as the
 * state shared with the animations.
 */
package me.PM2.AdvancedCrates.listeners;

import java.util.HashSet;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.localevents.CrateOpenEvent;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.AdvancedCrates.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Right-click on a placed crate block: the checks of a right-click on an NPC crate, then
 * CrateOpenEvent, then the key is taken and the crate opens. The block itself is never used, so a
 * chest crate does not show its own inventory.
 */
public class CrateOpenListener implements Listener {

    MonthlyCrate ac;

    public CrateOpenListener(MonthlyCrate plugin) {
        ac = plugin;
    }

    @EventHandler
    public void onCrateOpen(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;
        Location loc = e.getClickedBlock().getLocation();
        Crate crate = CrateHitListener.crateAt(loc);
        if (crate == null)
            return;
        e.setCancelled(true);
        // The off-hand click that follows a main-hand click is only cancelled.
        if (!Utils.isVersionOld() && e.getHand() != EquipmentSlot.HAND)
            return;

        Player pl = e.getPlayer();
        String name = crate.getName();
        PlayerData data = PlayerData.get(ac, pl.getUniqueId());
        // This flag is set further down for animated openings, so a second click during an
        // animation stops here.
        if (data.isOpeningCrate()) {
            Common.tell(pl, ac.getMessages().get("Already_Opening_A_Crate"));
            return;
        }
        // Skipped when the crate lists no permissions, or for ops and AC.Give holders; otherwise
        // any one listed permission is enough.
        if (!crate.getPermsToOpenCrate().isEmpty() && !pl.isOp() && !pl.hasPermission("AC.Give")
                && crate.getPermsToOpenCrate().stream().noneMatch(s -> pl.hasPermission(s))) {
            Common.tell(pl, ac.getMessages().get("No_Perm_Open_Crate").replaceAll("%crate%", crate.getCrate().getDisplayName()));
            return;
        }
        // Free slots must cover the prize count for Round2 and the crate size otherwise: with a
        // size of 3 and 2 empty slots the opening is refused.
        if ((boolean) MonthlyCrate.defaultConfig.get("Max_Inventory_Reached") && (Utils.getEmptySlots(pl.getInventory()) < ("Round2".equalsIgnoreCase(crate.getAnimation()) ? crate.getPrizeSize() : crate.getSize()))) {
            Common.tell(pl, ac.getMessages().get("Max_Inventory_Reached_Message"));
            return;
        }
        // A block in this set is held by another player's animation (it is added at the end of
        // this method); the message is skipped when unset or empty.
        if (MonthlyCrate.CratesLocationsWithoutPackets.contains(loc)) {
            if (ac.getMessages().get("Crate_Is_Already_Being_Opened") != null && !ac.getMessages().get("Crate_Is_Already_Being_Opened").equals(""))
                Common.tell(pl, ac.getMessages().get("Crate_Is_Already_Being_Opened"));
            return;
        }

        // Keys are looked for first and taken only once CrateOpenEvent has passed. A physical key
        // is one stack holding the required amount, in the hand when Must_Hold_Key_In_Hand is on;
        // without one, one virtual key is used.
        PlayerInventory inv = pl.getInventory();
        int keySlot = -1;
        if (crate.isRequireKey()) {
            if ((boolean) MonthlyCrate.defaultConfig.get("PhysicalKeys_Enabled") && crate.getKeyBuilder() != null) {
                // Every slot is scanned and the last matching slot wins; with
                // Must_Hold_Key_In_Hand only the held slot can match.
                for (int i = 0; i < inv.getSize(); i++) {
                    if ((!(boolean) MonthlyCrate.defaultConfig.get("Must_Hold_Key_In_Hand") || i == inv.getHeldItemSlot())
                            && crate.getKeyBuilder().keyMatchesToStack(inv.getItem(i), crate.isKeyNeedsNameMatch(), crate.isKeyNeedsLoreMatch(), crate.isKeyNeedsEnchantsMatch(), crate.isKeyNeedsNBTMatch()))
                        keySlot = i;
                }
            }
            // A player with no matching stack falls back to virtual keys, so this refuses only
            // when both are missing.
            if (keySlot == -1 && data.getKeyAmount(name) <= 0) {
                if (ac.getMessages().containsKey("No_Key_To_Open_Crate")) {
                    Common.tell(pl, ac.getMessages().get("No_Key_To_Open_Crate").replace("%crate%", name));
                } else {
                    Common.tell(pl, "&cYou don't have the proper key to open this crate.");
                }
                return;
            }
            // Only a physical stack's count is checked here: with 1 key where 3 are needed the
            // player is told 1 of 3, or nothing when the message is unset.
            if (keySlot != -1 && inv.getItem(keySlot).getAmount() < crate.getHowManyKeysRequires()) {
                if (ac.getMessages().get("Not_Enough_Keys") != null)
                    Common.tell(pl, ac.getMessages().get("Not_Enough_Keys").replace("%has_keys%", Integer.toString(inv.getItem(keySlot).getAmount())).replace("%needed_keys%", Integer.toString(crate.getHowManyKeysRequires())).replace("%crate%", name));
                return;
            }
        }

        CrateOpenEvent event = new CrateOpenEvent(pl, crate);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return;

        if (crate.isRequireKey()) {
            // A virtual opening costs one key whatever HowManyKeysRequires is; a physical stack
            // loses the required amount, e.g. 5 keys with 2 required leaves 3, while exactly 2
            // empties the slot to air.
            if (keySlot == -1) {
                data.setKeyAmount(name, data.getKeyAmount(name) - 1);
            } else if (inv.getItem(keySlot).getAmount() > crate.getHowManyKeysRequires()) {
                inv.getItem(keySlot).setAmount(inv.getItem(keySlot).getAmount() - crate.getHowManyKeysRequires());
            } else {
                inv.setItem(keySlot, new ItemStack(Material.AIR));
            }
        }

        // These openings skip the opening flag, the hidden hologram and the busy-block steps below
        // and go straight to the crate.
        if (crate.getAnimation().equalsIgnoreCase("NoAnimation") || (pl.isSneaking() && crate.isShiftInstaOpen())) {
            MonthlyCrate.openCrate(loc, pl, name, true);
            return;
        }

        // The opener's closed-crate hologram is hidden until the animation shows it again.
        crate.getHiddenHologramsLocations().computeIfAbsent(pl.getUniqueId(), k -> new HashSet<>()).add(loc);
        // The destroy packets for the opener's holograms are sent from a main-thread task one tick
        // later, not during this event.
        new BukkitRunnable() {
            @Override
            public void run() {
                crate.getHolograms(pl.getUniqueId(), loc).forEach(hologram -> crate.getHandler().sendPacket(pl, hologram.getDestroyPacket()));
            }
        }.runTaskLater(ac, 1);

        // Recording the crate and the opening flag here makes the check above reject further
        // clicks by this player from now on.
        data.openCrate(crate);
        data.setOpeningCrate(true, loc);
        MonthlyCrate.openCrate(loc, pl, name, true);
        // With Cant_Open_Seeability_Is_All on and visibility All, the block is busy for everyone
        // else until the animation ends.
        if ((boolean) MonthlyCrate.defaultConfig.get("Cant_Open_Seeability_Is_All") && crate.getVisibilityOption().equalsIgnoreCase("All")
                && !MonthlyCrate.CratesLocationsWithoutPackets.contains(loc))
            MonthlyCrate.CratesLocationsWithoutPackets.add(loc);
    }
}
