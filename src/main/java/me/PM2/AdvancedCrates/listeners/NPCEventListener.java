/*
 * Handles Citizens NPC clicks on crate NPCs. Both handlers turn the NPC's stored position into a
 * crate block key and look the crate up from it. A right click runs a chain of checks:
 * registration, opening state, permission, free slots, occupancy, then physical or virtual keys.
 * It then opens the crate, either at once or after hiding holograms and marking the player as
 * opening. A sneaking left click by an op or an AC.Remove holder unregisters the crate and
 * destroys the NPC; other left clicks open the reward preview. The shared static set
 * MonthlyCrate.CratesLocationsWithoutPackets marks crate blocks that are busy.
 */
package me.PM2.AdvancedCrates.listeners;

import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.locationHandler.LocationConfigInfo;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.AdvancedCrates.utils.Utils;

import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class NPCEventListener implements Listener {

    /**
     * Plugin instance that supplies the location and crates handlers, the message map and
     * openCrate.
     */
    MonthlyCrate ac;

    public NPCEventListener(MonthlyCrate plugin){
        ac = plugin;
    }

    @EventHandler
    public void onNPCClickRight(NPCRightClickEvent e) {
        Player pl = e.getClicker();

        // The stored location is cloned so the NPC's own location is not changed. The -0.5 shift
        // moves from the NPC's centre to the block corner that keys use: an NPC at x=10.5, z=-3.5
        // gives x=10.0, z=-4.0.
        Location loc = e.getNPC().getStoredLocation().clone();
        loc.add(-0.5, 0, -0.5);

        // The key has only the world and coordinates, such as "world=world,x=10.0,y=64.0,z=-4.0",
        // with no crate or direction part.
        LocationConfigInfo locationInfo = ac.getLocationHandler().getLocationInfo(
            "world=" + loc.getWorld().getName()
                + ",x=" + loc.getX()
                + ",y=" + loc.getY()
                + ",z=" + loc.getZ()
        );

        // The NPC is not a registered crate, so the method returns without cancelling the event.
        if(locationInfo == null) {
            return;
        }

        // The location can name a crate that the crates handler no longer knows, so that case is
        // dropped before the crate is used below.
        if(ac.getCratesHandler().getCrate(locationInfo.getCrateName()) == null) {
            return;
        }

        PlayerData data = PlayerData.get(ac, pl.getUniqueId());
        // A player marked as opening a crate is refused, which also blocks double clicks that
        // arrive while an animation is running.
        if(data.isOpeningCrate()) {
            Common.tell(pl, ac.getMessages().get("Already_Opening_A_Crate"));
            e.setCancelled(true);
            return;
        }

        String name = locationInfo.getCrateName();
        Crate crate = ac.getCratesHandler().getCrate(name);

        // The check runs only when the crate lists permissions. Ops and AC.Give holders pass, and
        // holding any one listed permission is enough.
        if(!crate.getPermsToOpenCrate().isEmpty() &&
                (!pl.isOp()
                        && !pl.hasPermission("AC.Give")
                        && crate.getPermsToOpenCrate().stream().noneMatch(s -> pl.hasPermission(s)))) {
            Common.tell(pl, ac.getMessages().get("No_Perm_Open_Crate").replaceAll("%crate%", crate.getCrate().getDisplayName()));
            e.setCancelled(true);
            return;
        }
        // From here on the event is always cancelled, whatever the later checks decide.
        e.setCancelled(true);

        // Round2 needs as many free slots as the prize size, and every other animation needs the
        // crate size. For example, a crate of size 3 with 2 empty slots gets the message.
        if((boolean) MonthlyCrate.defaultConfig.get("Max_Inventory_Reached") && (Utils.getEmptySlots(pl.getInventory()) < ("Round2".equalsIgnoreCase(crate.getAnimation()) ? crate.getPrizeSize() : crate.getSize()))) {
            Common.tell(pl, ac.getMessages().get("Max_Inventory_Reached_Message"));
            return;
        }

        // This block's location is the key used for occupancy in CratesLocationsWithoutPackets.
        Block block = loc.getBlock();
        block.getState();
        locationInfo.getDirection();

        boolean usePackets = true;

        // With Cant_Open_Seeability_Is_All on and "All" visibility, a busy crate block is refused.
        // The message is sent only when it is configured and not empty.
        if (((boolean) MonthlyCrate.defaultConfig.get("Cant_Open_Seeability_Is_All")
                && ((crate.getVisibilityOption().equalsIgnoreCase("All")) && (MonthlyCrate.CratesLocationsWithoutPackets.contains(block.getLocation()))))){
            if (ac.getMessages().get("Crate_Is_Already_Being_Opened") != null && !ac.getMessages().get("Crate_Is_Already_Being_Opened").equals(""))
                Common.tell(pl, ac.getMessages().get("Crate_Is_Already_Being_Opened"));
            return;
        }

        // Any crate whose block is already in the occupancy set is refused, whatever the config
        // says.
        if ((MonthlyCrate.CratesLocationsWithoutPackets.contains(block.getLocation()))){
            if (ac.getMessages().get("Crate_Is_Already_Being_Opened") != null && !ac.getMessages().get("Crate_Is_Already_Being_Opened").equals(""))
                Common.tell(pl, ac.getMessages().get("Crate_Is_Already_Being_Opened"));
            return;
        }

        // A matching physical key is searched for first. Only when none is found does one virtual
        // key from PlayerData pay for the opening.
        if (crate.isRequireKey()) {
            int keyFound = 0;
            int keySlot = -1;
            // With Must_Hold_Key_In_Hand on, only the held item counts. On 1.9 and later that is
            // the main hand, checked with the crate's name, lore, enchant and NBT match flags; on
            // older versions a plain isSimilar is used.
            if((Boolean) MonthlyCrate.defaultConfig.get("PhysicalKeys_Enabled")) {
                ItemStack item = crate.getKeyBuilder().getItem();
                if((Boolean) MonthlyCrate.defaultConfig.get("Must_Hold_Key_In_Hand")) {
                    if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1)) {
                        if(crate.getKeyBuilder().keyMatchesToStack(pl.getInventory().getItemInMainHand(),crate.isKeyNeedsNameMatch() , crate.isKeyNeedsLoreMatch() , crate.isKeyNeedsEnchantsMatch() , crate.isKeyNeedsNBTMatch())) {
                            keyFound = 1;
                            keySlot = pl.getInventory().getHeldItemSlot();
                        }
                    } else {
                        if(pl.getItemInHand().isSimilar(item)) {
                            keyFound = 1;
                            keySlot = pl.getInventory().getHeldItemSlot();
                        }
                    }
                }

                //Loop through whole inventory to see if you have keys, unless the key must be held.
                Inventory inventory = pl.getInventory();
                // The scan covers every slot and does not stop at the first match, so the last
                // matching slot wins. Each stack is cloned and set to amount 1 first, because
                // isSimilar ignores amount while the copy keeps the real stack untouched.
                for(int i = 0; i < inventory.getSize(); i++) {
                    // The hand-only flag is tested again for each slot. When it is on, the scan
                    // matches nothing and only the held-item result stands. The scan uses
                    // isSimilar, not keyMatchesToStack.
                    if(inventory.getItem(i) != null && !(Boolean) MonthlyCrate.defaultConfig.get("Must_Hold_Key_In_Hand")) {
                        ItemStack itemStack = inventory.getItem(i).clone();
                        itemStack.setAmount(1);
                        if(itemStack.isSimilar(item)){
                            keyFound = 1;
                            keySlot = i;
                        }
                    }
                }
            }

            // Virtual keys are used as a fallback, and exactly one is taken whatever
            // getHowManyKeysRequires says. For example, 3 stored keys become 2.
            if(keyFound == 0) {
                int amountOfKeys = 0;
                if (data.getKeyData() != null && !data.getKeyData().isEmpty()
                        && data.getKeyData() != null && data.getKeyData().containsKey(name)) {
                    amountOfKeys = data.getKeyAmount(name);
                }
                if(amountOfKeys <= 0) {
                    if (ac.getMessages().containsKey("No_Key_To_Open_Crate")) {
                        Common.tell(pl, ac.getMessages().get("No_Key_To_Open_Crate").replace("%crate%", crate.getName()));
                    } else {
                        Common.tell(pl, "&cYou don't have the proper key to open this crate.");
                    }
                    e.setCancelled(true);
                    return;
                }
                amountOfKeys -= 1;
                data.setKeyAmount(name, amountOfKeys);
            }

            // Only the single found slot is counted, not keys spread over several slots. With 2
            // keys required, a stack of 5 leaves 3, a stack of exactly 2 clears the slot to AIR,
            // and a stack of 1 sends Not_Enough_Keys without taking anything.
            if((Boolean) MonthlyCrate.defaultConfig.get("PhysicalKeys_Enabled") && keyFound != 0) {
                int howManyKeysRequires = crate.getHowManyKeysRequires();
                if(pl.getInventory().getItem(keySlot).getAmount() < howManyKeysRequires) {
                    if (ac.getMessages().containsKey("Not_Enough_Keys") && ac.getMessages().get("Not_Enough_Keys") != null) {
                        Common.tell(pl, ac.getMessages().get("Not_Enough_Keys").replace("%has_keys%", Integer.toString(pl.getInventory().getItem(keySlot).getAmount())).replace("%needed_keys%", Integer.toString(howManyKeysRequires)).replace("%crate%", crate.getName()));
                    }
                    e.setCancelled(true);
                    return;
                } else if (pl.getInventory().getItem(keySlot).getAmount() > howManyKeysRequires) {
                    pl.getInventory().getItem(keySlot).setAmount(pl.getInventory().getItem(keySlot).clone().getAmount() - howManyKeysRequires);
                } else {
                    pl.getInventory().setItem(keySlot, new ItemStack(Material.AIR));
                }
            }
        }

        // An instant open calls openCrate directly. It skips the opening flag, the hologram hiding
        // and the occupancy marking done below.
        if(crate.getAnimation().equalsIgnoreCase("NoAnimation")
                || (pl.isSneaking() && crate.isShiftInstaOpen())) {
            //An insta open
            ac.openCrate(loc, pl, name, usePackets);
            return;
        }

        if (!usePackets && !MonthlyCrate.CratesLocationsWithoutPackets.contains(block.getLocation()))
            MonthlyCrate.CratesLocationsWithoutPackets.add(block.getLocation());

        // Records this location as having its holograms hidden for this player, and creates the
        // player's set on first use.
        if(crate.getHiddenHologramsLocations().containsKey(pl.getUniqueId())) {
            crate.getHiddenHologramsLocations().get(pl.getUniqueId()).add(loc);
        } else {
            Set<Location> set = new HashSet<>();
            set.add(loc);
            crate.getHiddenHologramsLocations().put(pl.getUniqueId(), set);
        }

        // One tick later, hologram destroy packets are sent to the clicker only. For animations
        // other than Round, Round2 and Instant, the NPC itself is also destroyed.
        new BukkitRunnable() {
            @Override
            public void run() {
                List<? extends PacketHologram> crateHolograms = crate.getHolograms(pl.getUniqueId(), loc);
                for(PacketHologram crateHologram: crateHolograms) {
                    crate.getHandler().sendPacket(pl, crateHologram.getDestroyPacket());
                }

                if(crate.getAnimation().equalsIgnoreCase("Round")
                        || crate.getAnimation().equalsIgnoreCase("Round2")
                        || crate.getAnimation().equalsIgnoreCase("Instant")) {
                    return;
                }

                e.getNPC().destroy();
            }
        }.runTaskLater(ac, 1);



        // The player is marked as opening before openCrate, so a repeat click is stopped by the
        // earlier isOpeningCrate check.
        data.openCrate(crate);
        data.setOpeningCrate(true, loc);

        ac.openCrate(loc, pl, name, usePackets);
        // After opening, the block is marked busy under the same config and visibility condition,
        // so later clicks by anyone are refused.
        if ((boolean) MonthlyCrate.defaultConfig.get("Cant_Open_Seeability_Is_All")
                && ((crate.getVisibilityOption().equalsIgnoreCase("All") && (!MonthlyCrate.CratesLocationsWithoutPackets.contains(block.getLocation())))))
            MonthlyCrate.CratesLocationsWithoutPackets.add(block.getLocation());
    }

    @EventHandler
    public void onNPCClickLeft(NPCLeftClickEvent event) {
        Player clicker = event.getClicker();

        // Besides the -0.5 shift, yaw and pitch are zeroed because Bukkit's Location.equals
        // compares them. Without this, the contains lookups on placed locations and crate maps
        // would not match.
        Location location = event.getNPC().getStoredLocation().clone();
        location.add(-0.5, 0, -0.5);
        location.setYaw(0f);
        location.setPitch(0f);

        // A sneaking op or AC.Remove holder takes the removal path. Anyone else falls through to
        // the reward preview.
        if (clicker.isSneaking() && (clicker.isOp() || clicker.hasPermission("AC.Remove"))) {
            List<String> locationsList = MonthlyCrate.LocationConfig.getStringList("locations");
            boolean foundCrateLoc = false;

            String foundLocation = "";
            Crate foundCrate = null;
            String crateName = "";

            // Config entries look like "world=..,x=..,y=..,z=..,crate=NAME,direction=SOUTH". Each
            // crate name is tried with four directions. continue only skips the remaining
            // directions for that name, so several matches are all removed and crateName ends as
            // the last one matched.
            for (String foundCrateName : MonthlyCrate.CrateNames) {
                foundLocation = "world=" + location.getWorld().getName() +
                        ",x=" + location.getX() +
                        ",y=" + location.getY() +
                        ",z=" + location.getZ() +
                        ",crate=" + foundCrateName;

                if (locationsList.contains(foundLocation + ",direction=SOUTH")) {
                    foundCrateLoc = true;
                    locationsList.remove(foundLocation + ",direction=SOUTH");
                    crateName = foundCrateName;
                    continue;
                }

                if (locationsList.contains(foundLocation + ",direction=NORTH")) {
                    foundCrateLoc = true;
                    locationsList.remove(foundLocation + ",direction=NORTH");
                    crateName = foundCrateName;
                    continue;
                }

                if (locationsList.contains(foundLocation + ",direction=EAST")) {
                    foundCrateLoc = true;
                    locationsList.remove(foundLocation + ",direction=EAST");
                    crateName = foundCrateName;
                    continue;
                }

                if (locationsList.contains(foundLocation + ",direction=WEST")) {
                    foundCrateLoc = true;
                    locationsList.remove(foundLocation + ",direction=WEST");
                    crateName = foundCrateName;
                }
            }

            // With no match, nothing in the config or in memory is changed.
            if (foundCrateLoc == false) {
                Common.tell(clicker, "&cCrate was not removed, couldn't find the crate");
                return;
            } else {
                // The trimmed list is saved to the config before the in-memory crate data is
                // cleaned up.
                MonthlyCrate.LocationConfig.set("locations", locationsList);
                MonthlyCrate.LocationConfig.save();
                Common.tell(clicker, "&d&l [AC] &fCrate has been successfully removed!");
            }

            foundCrate = ac.getCratesHandler().getCrate(crateName);

            // Drops the per-location block data, old data and chest material entries for this
            // spot.
            foundCrate.getBlockData().remove(location);
            foundCrate.getOldData().remove(location);
            foundCrate.getChestMaterial().remove(location);

            List<Location> placedLocations = foundCrate.getPlacedLocations();
            // Returning here leaves the location-handler entry and the NPC as they are.
            if (placedLocations == null || placedLocations.isEmpty())
                return;

            if (placedLocations.contains(location)) {
                //Remove hologram
                Crate finalFoundCrate = foundCrate;
                // Only players in the crate's world get destroy packets: first for holograms, then
                // for the reward preview's dropped items at this location. The hidden-hologram
                // record is removed for each of them.
                Bukkit.getOnlinePlayers().forEach(player -> {
                    if (location.getWorld() != player.getWorld())
                        return;

                    finalFoundCrate.getHolograms(player.getUniqueId(), location).forEach(hologram -> finalFoundCrate.getHandler().sendPacket(player, hologram.getDestroyPacket()));
                    finalFoundCrate.removeHologramLoc(player.getUniqueId(), location);

                    if(finalFoundCrate.getRewardPreviewItem() != null) {
                        finalFoundCrate.getRewardPreviewItem().getDroppedItemsDestroyPackets().get(location).forEach(destroyPacket -> {
                            finalFoundCrate.getHandler().sendPacket(player, destroyPacket);
                        });
                    }
                });
                placedLocations.remove(location);
            }
            // The lookup key uses the same world-and-coordinates format as the right-click
            // handler.
            ac.getLocationHandler().removeLocation(
                    ac.getLocationHandler().getLocationInfo(
                                "world=" + location.getWorld().getName() +
                                ",x=" + location.getX() +
                                ",y=" + location.getY() +
                                ",z=" + location.getZ()
                    )
            );
            event.getNPC().destroy();
            return;
        }

        // Picks the first crate whose placed locations equal this location. That match depends on
        // the yaw and pitch zeroed above.
        Crate crate = ac.getCratesHandler().getCratesSet().stream().filter(c -> c.getPlacedLocations().contains(location)).findFirst().orElse(null);
        if(crate == null) {
            return;
        }

        // The preview is skipped while the player has a menu open or when the crate disables it.
        if(PlayerData.get(MonthlyCrate.getInstance(), clicker.getUniqueId()).isInOpenMenu() || !crate.isRewardPreviewEnabled()) {
            return;
        }

        crate.openRewardPreview(clicker);

    }

    /**
     * Collects online players within a squared radius of source; for example, a radiusSquared of
     * 25 means 5 blocks. When excludeAll is true, it returns an empty set.
     */
    public Set<Player> getNearbyEntities(double radiusSquared, boolean excludeAll, Location source) {
        if(excludeAll) {
            return new HashSet<>();
        }
        Set<Player> result = new HashSet<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Worlds are compared first because Bukkit's distanceSquared throws when the two
            // locations are in different worlds.
            if (player.getLocation().getWorld() == source.getWorld())
                if (source.distanceSquared(player.getLocation()) <= radiusSquared)
                    result.add(player);
        }
        return result;
    }

}
