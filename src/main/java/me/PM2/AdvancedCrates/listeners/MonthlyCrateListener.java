/*
 * Turns a placed crate or pouch item into an opening. The handler cancels the real block placement
 * and runs a chain of checks: which hand holds the item, permissions, game mode, inventory space,
 * global and per-player limits, nearby openings and allowed locations. Only after every check
 * passes does it take one item from the stack and record the opening in the shared static state on
 * MonthlyCrate (location lists, counters and the players-opening list). It then runs the crate's
 * place commands and starts an asynchronous repeating task whose class is chosen by the crate's
 * animation name. The static helpers below place points evenly on circles and find online players
 * near a location.
 */
package me.PM2.AdvancedCrates.listeners;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.animations.airStrike.AirStrikeAnimation;
import me.PM2.AdvancedCrates.animations.breakout.BreakoutAnimation;
import me.PM2.AdvancedCrates.animations.contraband.ContrabandAnimation;
import me.PM2.AdvancedCrates.animations.cosmic.PreCosmicAnimation;
import me.PM2.AdvancedCrates.animations.display.DisplayAnimation;
import me.PM2.AdvancedCrates.animations.knight.KnightCrate;
import me.PM2.AdvancedCrates.animations.meteorShower.MeteorShowerAnimation;
import me.PM2.AdvancedCrates.animations.minion.MinionAnimation;
import me.PM2.AdvancedCrates.animations.noAnimation.NoAnimation;
import me.PM2.AdvancedCrates.animations.pouches.PouchAnimation;
import me.PM2.AdvancedCrates.animations.pyramid.PyramidAnimation;
import me.PM2.AdvancedCrates.animations.quick.QuickCrate;
import me.PM2.AdvancedCrates.animations.reveal.RevealAnimation;
import me.PM2.AdvancedCrates.animations.round.Round2Animation;
import me.PM2.AdvancedCrates.animations.round.RoundAnimation;
import me.PM2.AdvancedCrates.animations.split.SplitAnimation;
import me.PM2.AdvancedCrates.animations.yinyang.YinYangAnimation;
import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.cratesHandler.Pouch;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Each placement is handled on its own, with no state kept between events. All shared bookkeeping
 * lives in static fields of MonthlyCrate, so every check and counter here is server-wide.
 */
public class MonthlyCrateListener implements Listener {
    /**
     * The plugin object, used to read the message table and handed to the Contraband animation. It
     * is set once by the constructor.
     */
    MonthlyCrate instance;

    public MonthlyCrateListener(MonthlyCrate ins) {
        instance = ins;
    }

    /**
     * HIGHEST runs late among Bukkit handlers, after lower priorities. ignoreCancelled is not set,
     * so this handler still runs when an earlier handler has already cancelled the placement.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockPlaceEvent e) {
        // The block position of the placement. It is used for the player's data record, for the
        // allowed-location checks and by several animations, which build their own offset copies
        // from it.
        Location loc = e.getBlockPlaced().getLocation();
        Player p = e.getPlayer();
        // This stays null unless the Round branch reads it from the config.
        Double HowHigh = null;
        // With debug on, numbered broadcasts show how far the handler got before it returned. For
        // example, a final "2.5" means the item was neither a crate nor a pouch.
        if (MonthlyCrate.debug)
            Utils.broadcast("1");

        // On newer servers this may end up as the off-hand stack. Every later refusal and
        // consumption step works on whichever stack is chosen here.
        ItemStack handItem = null;
        // Older servers expose only one hand. Newer ones try the main hand first, and fall back to
        // the off hand when the main hand is empty, or when the block was placed from the off hand
        // and the main hand holds neither a crate nor a pouch.
        if (Utils.isVersionOld()) {
            handItem = p.getItemInHand();
        } else {
            handItem = p.getInventory().getItemInMainHand();
            if (handItem == null || handItem.getType() == Material.AIR) {
                handItem = p.getInventory().getItemInOffHand();
            }

            if (e.getHand() == EquipmentSlot.OFF_HAND && !MonthlyCrate.isAcrate(handItem)) {
                if (MonthlyCrate.debug)
                    Utils.broadcast("2");
                if (!MonthlyCrate.isApouch(handItem)) {
                    if (MonthlyCrate.debug)
                        Utils.broadcast("2.5");
                    handItem = p.getInventory().getItemInOffHand();
                }
            }

        }


        // The stack size is captured before any item is consumed. Refusal paths write it back with
        // setAmount(originalAmount), so a rejected placement leaves the player with the same count.
        int originalAmount = handItem.getAmount();

        // Set only when the item is not a crate but is a pouch, so a crate match always wins over
        // a pouch match.
        boolean ispouch = false;

        //Check if the placed item is a crate
        if (!MonthlyCrate.isAcrate(handItem))  //Check if it's a custom item
        {
            if (MonthlyCrate.debug)
                Utils.broadcast("2");

            if (!MonthlyCrate.isApouch(handItem)) {
                if (MonthlyCrate.debug)
                    Utils.broadcast("2.5");
                // The event is not cancelled here, so placing an ordinary block goes ahead
                // untouched.
                return;
            } else {
                ispouch = true;
            }
        }
        if (MonthlyCrate.debug)
            Utils.broadcast("2.6");
        // Each prefix's Give node exempts only from the same prefix's CantOpen node. For example,
        // a non-op holding AC.CantOpen and AMC.Give fails the second clause and is refused.
        // Refusal is silent and nothing is consumed.
        if ((e.getPlayer().hasPermission("AMC.CantOpen") && !e.getPlayer().isOp() && !e.getPlayer().hasPermission("AMC.Give")) || (e.getPlayer().hasPermission("AC.CantOpen") && !e.getPlayer().isOp() && !e.getPlayer().hasPermission("AC.Give"))) {
            e.setCancelled(true);
            return;
        }
        if (MonthlyCrate.debug)
            Utils.broadcast("3");
        // The config value is cast straight to boolean, so the Cant_Open_Creative entry must exist
        // and hold a boolean.
        if ((boolean) MonthlyCrate.defaultConfig.get("Cant_Open_Creative") && p.getGameMode() == GameMode.CREATIVE) {
            if (MonthlyCrate.debug)
                Utils.broadcast("3.1");
            e.setCancelled(true);
            return;
        }

        String crate = null;
        // The crate path ends by starting an animation. Pouches skip it and go to the block after
        // it.
        if (!ispouch) {
            //Get the name of the clicked crate
            crate = MonthlyCrate.whatCrate(handItem);
            // The crate's display name from its item is used as the key into the crate handler.
            Crate c = MonthlyCrate.getCratesHandler().getCrate(crate);

            // An empty permission list lets anyone open the crate. Otherwise the player passes if
            // they are op, hold AC.Give, or hold at least one listed node.
            if (!c.getPermsToOpenCrate().isEmpty() && !p.isOp() && !p.hasPermission("AC.Give") && c.getPermsToOpenCrate().stream().noneMatch(cratePerm -> p.hasPermission(cratePerm))) {
                Common.tell(p, instance.getMessages().get("No_Perm_Open_Crate").replaceAll("%crate%", c.getCrate().getDisplayName()));
                e.setCancelled(true);
                return;
            }
            // There is no op or Give exemption here. Any matching blacklisted node refuses the
            // opening, and the message is sent only when its key exists in the message table.
            if (c.getBlacklistedPermissionsForCrate().stream().anyMatch(s -> p.hasPermission(s))) {
                if (instance.getMessages().containsKey("Blacklisted_Permissions")) {
                    Common.tell(p, instance.getMessages().get("Blacklisted_Permissions").replaceAll("%crate%", c.getCrate().getDisplayName()));
                }
                e.setCancelled(true);
                return;
            }
            // Round2 crates need room for their prize count, while other crates need room for
            // their size. For example, a Round2 crate with a prize size of 3 is refused when the
            // player has only 2 empty slots.
            if ((boolean) MonthlyCrate.defaultConfig.get("Max_Inventory_Reached") && Utils.getEmptySlots(p.getInventory()) < ("Round2".equalsIgnoreCase(c.getAnimation()) ? c.getPrizeSize() : c.getSize())) {
                Common.tell(p, instance.getMessages().get("Max_Inventory_Reached_Message"));
                e.setCancelled(true);
                return;
            }
            //Get the crate config
            SimpleConfig cc = c.getConfig();
            // This instant path cancels the placement and consumes one item. It then opens the
            // crate directly and skips the limit, radius and location checks, so no counter or
            // location record is touched.
            if ((c.getAnimation().equalsIgnoreCase("NoAnimation") || (p.isSneaking() && c.isShiftInstaOpen()))) {
                e.setCancelled(true);
                // On old servers the held stack drops by one, and the last item is removed from
                // the inventory instead of being set to zero.
                if (Utils.isVersionOld()) {
                    if (originalAmount != 1) {
                        p.getItemInHand().setAmount(originalAmount - 1);
                    } else {
                        p.getInventory().removeItem(p.getItemInHand());
                    }
                } else {
                    // ItemStack equality covers type, amount and meta. If the main hand holds this
                    // same stack, it is decremented. Otherwise handItem, the off-hand stack, is
                    // decremented directly.
                    if (p.getInventory().getItemInMainHand().equals(handItem))
                        p.getInventory().getItemInMainHand().setAmount(originalAmount - 1);
                    else
                        handItem.setAmount(handItem.getAmount() - 1);
                }
                // The crate is opened by name, with a null first argument.
                MonthlyCrate.openCrate(null, p, crate, true);
                return;
            }
            // A Round crate's Size must be within 0 to 10. Out-of-range values are recorded in the
            // error lists that the errors command shows, the player is told, and the stack count
            // is written back. This is checked before any counter is raised or item consumed.
            if (c.getAnimation().equalsIgnoreCase("Round")) {
                // Size is read from the crate's own config file, not from the Crate object.
                int Size = cc.getInt("Size");
                if (Size < 0) {
                    MonthlyCrate.ErrorsOnCrates.add(crate);
                    Common.tell(p, "&d&l [AMC] &cThe crate is not configured properly, please do /" + MonthlyCrate.defaultConfig.get("main_command") + " errors.");
                    MonthlyCrate.Errors.add("The size of the crate is set to be lower than allowed, please set it to be within the allowed range (0-10). Path: " + crate + ".Size"); //Add the error to the errors list
                    e.setCancelled(true);
                    handItem.setAmount(originalAmount);
                    return;
                }
                if (Size > 10) {
                    MonthlyCrate.ErrorsOnCrates.add(crate);
                    Common.tell(p, "&d&l [AMC] &cThe crate is not configured properly, please do /" + MonthlyCrate.defaultConfig.get("main_command") + " errors.");
                    MonthlyCrate.Errors.add("The size of the crate is set to be higher than allowed, please set it to be within the allowed range (0-10). Path: " + crate + ".Size"); //Add the error to the errors list
                    e.setCancelled(true);
                    handItem.setAmount(originalAmount);
                    return;
                }
            }
            // From here to the end of this block, refusals first restore the stack count and then
            // return. Only when all of them pass are the location, the player counter and the
            // opening list updated.
            if (!c.getAnimation().equalsIgnoreCase("noAnimation")) {
                //Check global limits
                if (MonthlyCrate.GlobalCratesOpening > (int) MonthlyCrate.defaultConfig.get("MonthlyCrates_Global_Limit") - 1) {
                    // The message is skipped when it is missing or empty. {crate_name} and the
                    // three player placeholders are filled before it is sent.
                    if (instance.getMessages().get("MonthlyCrate_Global_Limit_Message") != null && !instance.getMessages().get("MonthlyCrate_Global_Limit_Message").equals("")) {
                        Common.tell(p, instance.getMessages().get("MonthlyCrate_Global_Limit_Message").replaceAll("\\{crate_name\\}", crate).replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                    e.setCancelled(true);
                    handItem.setAmount(originalAmount);
                    return;
                }
                if (MonthlyCrate.debug)
                    Utils.broadcast("4");
                //Check player limits
                if (MonthlyCrate.PlayersPlacedCrates.get(p.getUniqueId()) == null) {
                    MonthlyCrate.PlayersPlacedCrates.put(p.getUniqueId(), 0);
                }
                // This uses the same at-least-the-limit rule per player. {opening_crates_now}
                // shows the player's current count.
                if (MonthlyCrate.PlayersPlacedCrates.get(p.getUniqueId()) > (int) MonthlyCrate.defaultConfig.get("MonthlyCrates_Player_Limit") - 1) {
                    if (instance.getMessages().get("MonthlyCrate_Player_Limit_Message") != null && !instance.getMessages().get("MonthlyCrate_Player_Limit_Message").equals("")) {
                        Common.tell(p, instance.getMessages().get("MonthlyCrate_Player_Limit_Message").replaceAll("\\{opening_crates_now\\}", MonthlyCrate.PlayersPlacedCrates.get(p.getUniqueId()) + ""));
                    }
                    e.setCancelled(true);
                    handItem.setAmount(originalAmount);
                    return;
                }
                if (MonthlyCrate.debug)
                    Utils.broadcast("5");
                //Prevent crate spam glitching
                if (MonthlyCrate.GetRadius(e.getBlock().getLocation().add(-0.2, 0, 0.7))) {
                    if (instance.getMessages().get("Crate_Radius_Message") != null && !instance.getMessages().get("Crate_Radius_Message").equals("")) {
                        Common.tell(p, instance.getMessages().get("Crate_Radius_Message").replaceAll("\\{crate_name\\}", crate).replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                    e.setCancelled(true);
                    handItem.setAmount(originalAmount);
                    return;
                }

                // The restriction applies when either a single allowed location or a list of them
                // is configured. With neither configured, a crate may be placed anywhere.
                if ((c.getOnlyPlaceableAt() != null || !c.getOnlyPlaceableAtLocations().isEmpty())) {
                    if (!c.containsOnlyPlaceableAtLocation(loc.clone())) {
                        handItem.setAmount(originalAmount);
                        if (instance.getMessages().get("Crate_Placed_At_Wrong_Location") != null && !instance.getMessages().get("Crate_Placed_At_Wrong_Location").equals("")) {
                            Common.tell(e.getPlayer(), instance.getMessages().get("Crate_Placed_At_Wrong_Location"));
                        }
                        e.setCancelled(true);
                        return;
                    }
                }

                if (MonthlyCrate.debug)
                    Utils.broadcast("6");
                // This record, the player counter raise and the opening-list entry come after
                // every refusal check, so a refused placement changes none of them.
                MonthlyCrate.CratesLocations.add(e.getBlock().getLocation().add(-0.2, 0, 0.7)); //Add the crate to the list of crates
                MonthlyCrate.PlayersPlacedCrates.put(p.getUniqueId(), MonthlyCrate.PlayersPlacedCrates.get(p.getUniqueId()) + 1);
                // The player is listed at most once, even with several crates opening.
                if (!MonthlyCrate.PlayersOpeningCrate.contains(e.getPlayer()))
                    MonthlyCrate.PlayersOpeningCrate.add(e.getPlayer());
            }
            boolean usePackets = true;
            if (!usePackets && !isNoPacketCrateNearby(e.getBlockPlaced().getLocation())) {
                handItem.setAmount(originalAmount);
                if (instance.getMessages().get("Crate_Is_Already_Being_Opened") != null && !instance.getMessages().get("Crate_Is_Already_Being_Opened").equals("")) {
                    Common.tell(e.getPlayer(), instance.getMessages().get("Crate_Is_Already_Being_Opened"));
                }
                e.setCancelled(true);
                return;
            }

            // Each configured line is sent with the player placeholders filled in.
            for (String msg : c.getMessagesToPlayer()) {
                Common.tell(p, (msg + "").replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
            }

            // An empty set created for this opening and passed to the Round, Round2, Breakout,
            // Display and Cosmic animations.
            Set<Listener> cantView = new HashSet<>();
            // The global counter rises here, after every refusal check, so refused placements
            // never count.
            if (!c.getAnimation().equalsIgnoreCase("noAnimation"))
                MonthlyCrate.GlobalCratesOpening++;

            // The real block placement is always cancelled. The animations work from the stored
            // locations rather than a placed block.
            e.setCancelled(true);

            // One crate is consumed in the same way as on the instant-open path.
            if (Utils.isVersionOld()) {
                if (originalAmount != 1) {
                    p.getItemInHand().setAmount(originalAmount - 1);
                } else {
                    p.getInventory().removeItem(p.getItemInHand());
                }
            } else {
                if (p.getInventory().getItemInMainHand().equals(handItem))
                    p.getInventory().getItemInMainHand().setAmount(originalAmount - 1);
                else
                    handItem.setAmount(handItem.getAmount() - 1);
            }


            // The player's data records where and which crate was last opened before the animation
            // starts.
            PlayerData data = PlayerData.get(MonthlyCrate.getInstance(), p.getUniqueId());
            data.setLatestOpenCrateLocation(loc);
            data.openCrate(c);

            //Get the animation of the crate
            String animation = c.getAnimation();
            if (animation.equalsIgnoreCase("Round")) {
                if (MonthlyCrate.debug)
                    Utils.broadcast("7");

                // The try wraps the whole loop, so a command that throws stops the remaining
                // commands. The exception is printed only in debug mode, and the animation still
                // starts.
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }

                // The value is cast to Double, so the config entry must be a floating-point
                // number. If it equals -99.0 the animation starts at the block's own height.
                // Otherwise it starts HowHigh minus 3 above it, so a value of 5 places it 2 blocks
                // up.
                HowHigh = (Double) MonthlyCrate.defaultConfig.get("Round_How_High");
                // The animation object receives the helper before the task id exists. The id is
                // stored in the helper only once scheduling returns.
                RepeatingTaskHelper h = new RepeatingTaskHelper();
                if (HowHigh != -99.0) {
                    // The task starts with no delay and runs every tick on an asynchronous thread.
                    h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new RoundAnimation(h, e.getBlock().getLocation().add(-0.2, HowHigh - 3, 0.7), c, crate, e.getPlayer(), cantView, e.getBlock().getLocation(), usePackets), 0, 1));
                } else {
                    h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new RoundAnimation(h, e.getBlock().getLocation().add(-0.2, 0, 0.7), c, crate, e.getPlayer(), cantView, e.getBlock().getLocation(), usePackets), 0, 1));
                }
            } else if (animation.equalsIgnoreCase("Minion")) {
                //Do animation here
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }

                RepeatingTaskHelper h = new RepeatingTaskHelper();
                // The block-based animations (Minion, AirStrike, MeteorShower, YinYang, Quick,
                // Knight, Reveal, Split) get the block, its current type, the NMS handler from
                // NameTagAPI and the player's facing direction. Each runs every 2 ticks and its
                // helper is added to MonthlyCrate.asyncTasks.
                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new MinionAnimation(h, loc.getBlock(), p, loc.getBlock().getType(), c, NameTagAPI.getNMSHandler(), MonthlyCrate.getPlayerDirection(p)), 0, 2));
                MonthlyCrate.asyncTasks.add(h);
            } else if (animation.equalsIgnoreCase("Breakout")) {
                //Do animation here
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }

                RepeatingTaskHelper h = new RepeatingTaskHelper();
                // Breakout gets the raw block location rather than the block, along with the
                // shared empty set and the packet flag.
                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new BreakoutAnimation(h, p, loc, cantView, c, usePackets), 0, 2));
                MonthlyCrate.asyncTasks.add(h);
            } else if (animation.equalsIgnoreCase("AirStrike")) {
                //Do animation here
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }

                RepeatingTaskHelper h = new RepeatingTaskHelper();

                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new AirStrikeAnimation(h, loc.getBlock(), p, loc.getBlock().getType(), c, NameTagAPI.getNMSHandler(), MonthlyCrate.getPlayerDirection(p)), 0, 2));
                MonthlyCrate.asyncTasks.add(h);
            } else if (animation.equalsIgnoreCase("MeteorShower")) {
                //Do animation here
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }

                RepeatingTaskHelper h = new RepeatingTaskHelper();

                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new MeteorShowerAnimation(h, loc.getBlock(), p, loc.getBlock().getType(), c, NameTagAPI.getNMSHandler(), MonthlyCrate.getPlayerDirection(p)), 0, 2));
                MonthlyCrate.asyncTasks.add(h);
            } else if (animation.equalsIgnoreCase("YinYang")) {
                //Do animation here
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }

                RepeatingTaskHelper h = new RepeatingTaskHelper();

                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new YinYangAnimation(h, loc.getBlock(), p, loc.getBlock().getType(), c, NameTagAPI.getNMSHandler(), MonthlyCrate.getPlayerDirection(p)), 0, 2));
                MonthlyCrate.asyncTasks.add(h);
            } else if (animation.equalsIgnoreCase("Quick")) {
                //Do animation here
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }

                RepeatingTaskHelper h = new RepeatingTaskHelper();

                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new QuickCrate(h, loc.getBlock(), p, loc.getBlock().getType(), c, NameTagAPI.getNMSHandler(), MonthlyCrate.getPlayerDirection(p)), 0, 2));
                MonthlyCrate.asyncTasks.add(h);
            } else if (animation.equalsIgnoreCase("Knight")) {
                //Do animation here
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }

                RepeatingTaskHelper h = new RepeatingTaskHelper();

                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new KnightCrate(h, loc.getBlock(), p, loc.getBlock().getType(), c, NameTagAPI.getNMSHandler(), MonthlyCrate.getPlayerDirection(p)), 0, 2));
                MonthlyCrate.asyncTasks.add(h);
            } else if (animation.equalsIgnoreCase("Reveal")) {
                //Do animation here
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }

                RepeatingTaskHelper h = new RepeatingTaskHelper();

                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new RevealAnimation(h, loc.getBlock(), p, loc.getBlock().getType(), c, NameTagAPI.getNMSHandler(), MonthlyCrate.getPlayerDirection(p)), 0, 2));
                MonthlyCrate.asyncTasks.add(h);
            } else if (animation.equalsIgnoreCase("Split")) {
                //Do animation here
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }

                RepeatingTaskHelper h = new RepeatingTaskHelper();

                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new SplitAnimation(h, loc.getBlock(), p, loc.getBlock().getType(), c, NameTagAPI.getNMSHandler(), MonthlyCrate.getPlayerDirection(p)), 0, 2));
                MonthlyCrate.asyncTasks.add(h);
            } else if (animation.equalsIgnoreCase("Round2")) {
                //Do animation here
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }

                RepeatingTaskHelper h = new RepeatingTaskHelper();
                // Round2 takes its height offset from the crate itself, not from the global
                // Round_How_High value.
                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new Round2Animation(h, e.getBlock().getLocation().add(-0.2, c.getRoundHowHigh(), 0.7), c, crate, e.getPlayer(), cantView, e.getBlock().getLocation(), usePackets), 0, 2));
                MonthlyCrate.asyncTasks.add(h);
            } else if (cc.getString("Animation").equalsIgnoreCase("Pyramid")) {
                int CrateRadius = 0;
                // A zero pyramid radius only adds an entry to the errors list. The opening still
                // goes ahead.
                if (c.getPyramidRadius() == 0) {
                    MonthlyCrate.Errors.add("Please add a ''Radius: X'' to - " + crate + ".Radius");
                    CrateRadius = 4;
                }
                //Get the direction the player is facing
                String direction = MonthlyCrate.getPlayerDirection(p);
                if (MonthlyCrate.debug)
                    Utils.broadcast("8");
                try {
                    // Pyramid place commands come from the CommandOnCratePlace list in the crate's
                    // config file, not from getCommandsOnCratePlace.
                    if (cc.contains("CommandOnCratePlace") && cc.isSet("CommandOnCratePlace")) {
                        List<String> cmds = cc.getStringList("CommandOnCratePlace");
                        for (int i = 0; i < cmds.size(); i++) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), cmds.get(i).replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                        }
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }

                RepeatingTaskHelper h = new RepeatingTaskHelper();
                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new PyramidAnimation(h, e.getBlock().getLocation(), crate, e.getPlayer(), direction, c, usePackets), 0, 2));
            } else if (animation.equalsIgnoreCase("Display")) {
                //Do animation here
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }

                // The display point is offset from the block corner. For example, a block at (10,
                // 64, 20) gives (9.5, 64.3, 20.5).
                Location in = new Location(e.getBlock().getWorld(), e.getBlockPlaced().getX() - 0.5, e.getBlockPlaced().getY() + 0.3, e.getBlockPlaced().getZ() + 0.5);
                RepeatingTaskHelper h = new RepeatingTaskHelper();
                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new DisplayAnimation(h, e.getBlock().getLocation(), in, crate, e.getPlayer(), e.getBlock().getLocation().add(-0.2, 0, 0.7), cantView, c, usePackets), 0, 1));
            } else if (animation.equalsIgnoreCase("Cosmic")) {
                //Do animation here
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }
                e.setCancelled(true);
                RepeatingTaskHelper h = new RepeatingTaskHelper();
                // Cosmic gets a copy of the placement location, so the animation's changes to it
                // do not affect loc.
                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new PreCosmicAnimation(h, p, loc.clone(), crate, cantView, c, usePackets), 0, 1));
            } else if (animation.equalsIgnoreCase("Contraband")) {
                //Do animation here
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }
                e.setCancelled(true);
                RepeatingTaskHelper h = new RepeatingTaskHelper();
                // Contraband gets the placed block, an empty string and the plugin instance, and
                // runs every tick.
                h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new ContrabandAnimation(h, e.getBlockPlaced(), c, "", e.getPlayer(), instance, usePackets), 0, 1));
            } else if (animation.equalsIgnoreCase("NoAnimation")) {
                try {
                    for (String command : c.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    if (MonthlyCrate.debug)
                        System.out.println(ex);
                }
                e.setCancelled(true);
                // NoAnimation is only constructed here; no scheduler task is created for it.
                new NoAnimation(c, p);
            }
        }
        if (ispouch) {
            //Check if it's a pouch
            e.setCancelled(true);
            String pouch = MonthlyCrate.whatPouch(handItem);
            Pouch pc = MonthlyCrate.getPouchHandler().getPouch(pouch);
            try {
                // The limit is taken from the pouch being placed, while the counter is shared by
                // every pouch. A placement is refused once the counter reaches that pouch's limit.
                if (MonthlyCrate.GlobalPouchesOpening > pc.getPouchLimit() - 1) {
                    if (instance.getMessages().get("MonthlyCrate_Global_Pouch_Limit_Message") != null && !instance.getMessages().get("MonthlyCrate_Global_Pouch_Limit_Message").equals("")) {
                        Common.tell(p, instance.getMessages().get("MonthlyCrate_Global_Pouch_Limit_Message").replaceAll("\\{crate_name\\}", pouch).replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                    handItem.setAmount(originalAmount);
                    return;
                }
            } catch (Exception ex) {
                Common.tell(p, "&cSorry, there is already a maximum amount of pouches being opened at the same time on the server, please try again in a bit!");
            }
            // The probe uses the same (-0.5, 0.3, 0.5) offset that is added to PouchLocations
            // below.
            if (MonthlyCrate.GetPouchRadius(e.getBlock().getLocation().add(-0.5, 0.3, 0.5))) {
                try {
                    if (instance.getMessages().get("Pouch_Radius_Message") != null && !instance.getMessages().get("Pouch_Radius_Message").equals("")) {
                        Common.tell(p, instance.getMessages().get("Pouch_Radius_Message").replaceAll("\\{crate_name\\}", pouch).replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}", p.getName()));
                    }
                } catch (Exception ex) {
                    Common.tell(p, "&cYou are too close to another pouch that is being opened, please move away to open Yours.");
                }
                handItem.setAmount(originalAmount);
                return;
            }
            // Pouches follow the same allowed-location rule as crates: the check runs when either
            // a single location or a list is configured.
            if ((pc.getOnlyPlaceableAt() != null || !pc.getOnlyPlaceableAtLocations().isEmpty())) {
                if (!pc.containsOnlyPlaceableAtLocation(loc.clone())) {
                    handItem.setAmount(originalAmount);
                    if (instance.getMessages() != null) {
                        try {
                            if (instance.getMessages().get("Pouch_Placed_At_Wrong_Location") != null && !instance.getMessages().get("Pouch_Placed_At_Wrong_Location").equals("")) {
                                Common.tell(e.getPlayer(), instance.getMessages().get("Pouch_Placed_At_Wrong_Location"));
                            }
                        } catch (Exception ex) {
                            Common.tell(p, "&cYou can not place this Pouch here.");
                        }

                    }
                    return;
                }
            }
            // A multiplier pouch placed while sneaking consumes the whole stack of pouches in the
            // hand. originalAmount, the stack size before placing, is then passed to the animation.
            if (pc.isPouchMultiplier() && p.isSneaking()) {
                // On old servers the whole held stack is removed. On newer ones handItem is set to
                // zero, so the stack is emptied whichever hand it came from.
                if (Utils.isVersionOld()) {
                    p.getInventory().removeItem(p.getItemInHand());
                } else
                    handItem.setAmount(0);
            } else {
                // Pouches that are not multipliers, and multipliers placed without sneaking,
                // consume exactly one pouch, in the same way as crates.
                if (Utils.isVersionOld()) {
                    if (originalAmount != 1) {
                        p.getItemInHand().setAmount(originalAmount - 1);
                    } else {
                        p.getInventory().removeItem(p.getItemInHand());
                    }
                } else {
                    if (p.getInventory().getItemInMainHand().equals(handItem))
                        p.getInventory().getItemInMainHand().setAmount(originalAmount - 1);
                    else
                        handItem.setAmount(handItem.getAmount() - 1);
                }
            }
            // For a block at (10, 64, 20) this gives (10.5, 62.7, 20.5).
            Location out = loc.clone().add(0.5, -1.3, 0.5);

            // The recorded point matches the radius probe offset above, so later pouch placements
            // are checked against it.
            MonthlyCrate.PouchLocations.add(loc.clone().add(-0.5, 0.3, 0.5));
            RepeatingTaskHelper h = new RepeatingTaskHelper();
            // The task starts with no delay and runs every tick on an asynchronous thread.
            // originalAmount, the stack size before placing, is passed whether or not the whole
            // stack was consumed.
            h.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(), new PouchAnimation(h, e.getBlock().getWorld(),
                    new Location(e.getBlock().getWorld(), e.getBlockPlaced().getX() - 0.5, e.getBlockPlaced().getY() + 0.3, e.getBlockPlaced().getZ() + 0.5), pouch, e.getPlayer(), pc, out, MonthlyCrate.getPlayerDirection(p), originalAmount), 0, 1));
        }
    }

    /**
     * Places amount points evenly on a circle of radius 3.5 around l, at l's height. For amount 4
     * the angles are 0, π/2, π and 3π/2, giving (x+3.5, z), (x, z+3.5), (x−3.5, z) and (x, z−3.5).
     * With an amount of 0 or less the loop never runs and the list is empty.
     */
    public static ArrayList<Location> getSpawnLocations(Location l, int amount) {
        double coveredDistance = 2 * Math.PI / amount;
        ArrayList<Location> spawnLocations = new ArrayList<>();
        for (int i = 0; i < amount; i++) {
            double finalX = (3.5 * Math.cos(i * coveredDistance)) + l.getX();
            double finalZ = (3.5 * Math.sin(i * coveredDistance)) + l.getZ();
            spawnLocations.add(new Location(l.getWorld(), finalX, l.getY(), finalZ));
        }
        return spawnLocations;
    }

    /**
     * Works like getSpawnLocations with a radius of 4.5 instead of 3.5. For amount 2 the points
     * are (x+4.5, z) and about (x−4.5, z), since sin(π) is only close to zero.
     */
    public static ArrayList<Location> getOuterSpawnLocations(Location l, int amount) {
        double coveredDistance = 2 * Math.PI / amount;
        ArrayList<Location> spawnLocations = new ArrayList<>();
        for (int i = 0; i < amount; i++) {
            double finalX = (4.5 * Math.cos(i * coveredDistance)) + l.getX();
            double finalZ = (4.5 * Math.sin(i * coveredDistance)) + l.getZ();
            spawnLocations.add(new Location(l.getWorld(), finalX, l.getY(), finalZ));
        }
        return spawnLocations;
    }

    /**
     * Works the same way with a caller-chosen radius and returns a fixed-size array. A size of 0
     * gives an empty array, while a negative size makes the array allocation throw.
     */
    static Location[] getSpawnLocations(Location l, double radius, int size) {
        double coveredDistance = 2 * Math.PI / size;
        World w = l.getWorld();
        double x = l.getX();
        double y = l.getY();
        double z = l.getZ();
        Location[] spawnLocations = new Location[size];
        for (int i = 0; i < size; i++) {
            double finalX = (radius * Math.cos(i * coveredDistance)) + x;
            double finalZ = (radius * Math.sin(i * coveredDistance)) + z;
            spawnLocations[i] = new Location(w, finalX, y, finalZ);
        }
        return spawnLocations;
    }

    /**
     * Turns & color codes into Minecraft's section-sign codes, so "&cHi" becomes red "Hi".
     */
    public static String colorize(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }


    /**
     * Comparing squared distances avoids a square root. For example, with a distance of 5, players
     * up to 25 squared blocks away count. Worlds are compared by reference, and players in other
     * worlds are skipped.
     */
    public Integer getNearbyEntitiesAmount(double distance, Location location) {
        int result = 0;
        for (Player entity : Bukkit.getOnlinePlayers()) {
            if (entity.getLocation().getWorld() != location.getWorld())
                continue;
            if (location.distanceSquared(entity.getLocation()) <= distance * distance)
                result++;
        }
        return result;
    }


    /**
     * When excludeAll is true an empty set is returned. Note that radiusSquared is compared
     * directly with the squared distance, so it acts as a squared radius: 16 covers 4 blocks.
     */
    public Set<Player> getNearbyEntities(double radiusSquared, boolean excludeAll, Location location) {
        if (excludeAll)
            return new HashSet<>();
        // A fresh set is built on every call, so callers may change it freely.
        Set<Player> result = new HashSet<Player>();
        for (Player entity : Bukkit.getOnlinePlayers()) {
            // Players in other worlds are skipped before distanceSquared, because Bukkit's
            // distanceSquared throws for locations in different worlds.
            if (entity.getLocation().getWorld() != location.getWorld())
                continue;
            if (location.distanceSquared(entity.getLocation()) <= radiusSquared)
                result.add(entity);
        }
        return result;
    }

    public boolean isNoPacketCrateNearby(Location loc) {
        // Returns true when no recorded no-packet crate lies within 6 blocks (36 squared). A crate
        // 5 blocks away gives 25, which is at most 36, so the result is false.
        return MonthlyCrate.CratesLocationsWithoutPackets.stream().noneMatch(location -> location.distanceSquared(loc) <= 36);
    }
}
