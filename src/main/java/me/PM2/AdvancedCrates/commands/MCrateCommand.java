/*
 * Runs the plugin's main command for both the console and players. It dispatches on the first
 * argument to hand out crates, pouches and keys, both as physical items and as virtual key
 * balances, to place, remove and open crate blocks, and to list, reload and report errors. A
 * console-only block comes first and answers give and giveall itself. A player then passes a
 * permission gate and the help pages. After that come three separate if-chains, so a branch that
 * does not return falls through to the later chains and ends at the final return true. The
 * branches read and change static state held on MonthlyCrate, such as CrateNames, ErrorsOnCrates,
 * ips, CratesLocations and PlayersPlacedCrates.
 */
package me.PM2.AdvancedCrates.commands;

import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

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
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.cratesHandler.Pouch;
import me.PM2.AdvancedCrates.gui.MainMenu;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.locationHandler.LocationConfigInfo;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.rewards.Reward;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.AdvancedCrates.utils.PlayerCommand;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.INMSHandler;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Answers the configured main command. Every subcommand is handled in onCommand, and the run hook
 * inherited from PlayerCommand has an empty body.
 */
public class MCrateCommand extends PlayerCommand implements CommandExecutor {
    /**
     * Read from the default config once, when the command object is built. The field is final, so
     * the reload branch does not change it, even though it re-reads the help pages. Every usage
     * hint and every console command this class dispatches to itself, such as "virtualkey give",
     * is built from this value.
     */
    private final String mainCommand = (String) MonthlyCrate.defaultConfig.get("main_command");
    /**
     * Lines of help page 1, shown for a bare command, for "help" and for "help N" with N below 2.
     * The reload branch replaces it.
     */
    private List<String> help;
    /**
     * Lines of help page 2, shown for "help N" with N of 2 or more. It is refreshed together with
     * help on reload.
     */
    private List<String> help2;
    /**
     * The plugin instance. It gives access to the message maps (getMessages for single strings,
     * getMessagesList for help pages) and to reload().
     */
    private final MonthlyCrate instance;
    /**
     * Packet handler passed in at construction. The set branch uses it to build hologram lines,
     * and the remove branch uses it to send item destroy packets for reward preview drops.
     */
    private final INMSHandler handler;
    /**
     * Cache of PlayerData by player UUID. In this class only the togglemessages branch reads and
     * fills it; every other branch calls PlayerData.get directly.
     */
    private final HashMap<UUID, PlayerData> pData = new HashMap<>();

    /**
     * Passes the configured main command name to PlayerCommand, then stores the plugin and packet
     * handler. The two help pages are read here so that plain help requests need no message
     * lookup.
     */
    public MCrateCommand(MonthlyCrate instance, INMSHandler handler) {
        super((String) MonthlyCrate.defaultConfig.get("main_command"));

        this.instance = instance;
        this.handler = handler;

        // The help pages are read once here. The reload branch assigns them again after
        // instance.reload(), otherwise edited help text would not show until the command object
        // was rebuilt.
        this.help = instance.getMessagesList().get("Help_Command");
        this.help2 = instance.getMessagesList().get("Help_Command2");
    }

    /**
     * Left with an empty body. Bukkit calls onCommand below, which does all of the parsing and
     * dispatch.
     */
    @Override
    protected void run(CommandSender sender, String[] args) {

    }

    /**
     * Returns true on nearly every path. The open branch returns false when no crate or pouch
     * matches, when the per-player limit or the radius check refuses, and when a Round size is out
     * of range. Bukkit then sends the command's configured usage text, as it does for any executor
     * that returns false.
     */
    public boolean onCommand(CommandSender cs, Command cmd, String s, String[] args) {
// Console senders are handled first. With no arguments they get a plain-text usage list, and give
// and giveall are answered here and return. For "list" and any other first argument, control
// continues into the shared handlers further down.
if (!(cs instanceof Player)) {
    if (args.length < 1) {
        // The console usage is printed with System.out, not Common.tell, so it carries no colour
        // codes.
        System.out.println("[AC] Simplified Console Commands");
        System.out.println("/" + mainCommand + " list");
        System.out.println("/" + mainCommand + " give <player> <crate>");
        System.out.println("/" + mainCommand + " sgive <player> <crate> <amount> ");
        System.out.println("/" + mainCommand + " giveall <crate>");
        System.out.println("/" + mainCommand + " pouch list");
        System.out.println("/" + mainCommand + " pouch give <player> <pouch>");
        System.out.println("/" + mainCommand + " pouch sgive <player> <pouch> <amount>");
        System.out.println("/" + mainCommand + " pouch giveall <pouch> <amount>");
        System.out.println("[AC] Simplified Console Commands");
        return true;
    } else if (args[0].equalsIgnoreCase("list")) {
        // Copies CrateNames into a fresh ArrayList, so the join below indexes a snapshot of the
        // names.
        List<String> cratelist = new ArrayList<String>(MonthlyCrate.CrateNames);
        int crateCount = cratelist.size();
        String listMessage = "[AC] Crate list: ";
        // Joining works as first name, then ", " before each later name, then a closing period.
        // For names Vote, Rare and Epic this gives "Vote, Rare, Epic.". With no crates only the
        // header remains, without a period.
        if (crateCount > 0) {
            listMessage += cratelist.get(0);
        }

        for (int i = 1; i < crateCount; i++) {
            listMessage += ", " + cratelist.get(i);
        }
        if (crateCount > 0) {
            listMessage += ".";
        }
    } else if (args[0].equalsIgnoreCase("give")) {
        // Console give needs at least "give <player> <crate>". With fewer arguments, the
        // Incorrect_Arguments message is printed with %main_command% replaced, or a built-in line
        // when that message is missing or empty. Inside the console block cs is not a Player, so
        // the System.out path is the one taken.
        if (args.length < 3) {
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                            mainCommand));
                } else {
                    System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                            + " for more information!");
                }
            } else if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                Common.tell(cs, instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                        mainCommand));
            } else {
                Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                        + " &cfor more information!");
            }
            return true;
        }
        // Bukkit.getPlayer matches only online players. An unknown or offline name gives null,
        // which prints a failure and ends the command. If the lookup itself throws, the exception
        // is printed and target stays null.
        Player target = null;
        try {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                System.out.println("[AC] Failed to give the crate, make sure the player is online!");
                return true;
            }
        } catch (Exception e) {
            System.out.println(e);
        }

        // The amount comes from the optional fourth argument. It is parsed only when
        // MonthlyCrate.isStringInt accepts it, so "abc" or a missing argument leaves 1. Any
        // exception leaves 1 as well and is printed only in debug mode.
        int AmountOfCrates = 1;
        if (args.length > 3) {
            try {
                if (MonthlyCrate.isStringInt(args[3])) {
                    AmountOfCrates = Integer.parseInt(args[3]);
                }
            } catch (Exception e) {
                if (MonthlyCrate.debug) {
                    System.out.println(e);
                }
            }
        }
        // Amounts above 2304 are lowered to 2304. For example, 5000 becomes 2304, while 64 stays
        // 64.
        if (AmountOfCrates > 2304) {
            AmountOfCrates = 2304;
        }

        // The Give_Command_Case_Sensitive config value, cast to Boolean and unboxed, picks the
        // lookup style. When it is true, containsCrate and giveCrate need the exact crate name.
        // When it is false, the ignore-case variants further down are used.
        if ((Boolean) MonthlyCrate.defaultConfig.get("Give_Command_Case_Sensitive")) {
            try {
                // containsCrate decides whether the name exists at all. A null from giveCrate for
                // a known name is reported as a misconfigured crate.
                if (MonthlyCrate.containsCrate(args[2])) {
                    if (MonthlyCrate.giveCrate(args[2], target) == null) {

                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors once you're logged in.");
                        return true;
                    }
                    // Crates that failed to load are listed in ErrorsOnCrates under "Crates." plus
                    // the name. Such a crate is refused even though giveCrate returned an item.
                    if (MonthlyCrate.ErrorsOnCrates.contains("Crates." + args[2])) {
                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors once you're logged in.");
                        return true;
                    }
                    // give them the crate
                    ItemStack itemStack = MonthlyCrate.giveCrate(args[2], target);
                    itemStack.setAmount(AmountOfCrates);
                    Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);

                    // player sent crate to person message
                    if (cs instanceof Player && instance.getMessages().get("Player_Executes_Crate_Command_Message") != null
                            && !instance.getMessages().get("Player_Executes_Crate_Command_Message").equals("")) {
                        Common.tell(cs, instance.getMessages().get("Player_Executes_Crate_Command_Message")
                                .replaceAll("%player%", cs.getName())
                                .replaceAll("%crate_name%",
                                        MonthlyCrate.giveCrate(args[2], target).getItemMeta().getDisplayName())
                                .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                    }

                    // player got mcrate message

                    if (instance.getMessages().get("Player_Gets_MCrate_Message") != null
                            && !instance.getMessages().get("Player_Gets_MCrate_Message").equals("")) {

                        Common.tell(target, instance.getMessages().get("Player_Gets_MCrate_Message")
                                .replaceAll("%crate_name%",
                                        MonthlyCrate.giveCrate(args[2], target).getItemMeta().getDisplayName())
                                .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                    }
                } else {
                    System.out.println("[AC] That is not a valid crate name! Do /" + mainCommand
                            + " list and try again.");
                    return true;
                }
            } catch (Exception e) {
                if (MonthlyCrate.debug) {
                    System.out.println(e);
                }
            }
            return true;
        }
        // Case-insensitive path. containsCrateIgnoreCase and giveCrateIgnoreCase accept "vote" for
        // a crate configured as "Vote".
        try {
            if (MonthlyCrate.containsCrateIgnoreCase(args[2])) {
                if (MonthlyCrate.giveCrateIgnoreCase(args[2], target) == null) {

                    System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                            + " errors once you're logged in.");
                    return true;
                }
                // The error list is matched ignoring case as well. Each entry is compared with
                // "Crates." plus the typed name using equalsIgnoreCase, so "Crates.vote" matches a
                // recorded "Crates.Vote".
                if (MonthlyCrate.ErrorsOnCrates.stream().anyMatch(("Crates." + args[2])::equalsIgnoreCase)) {
                    System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                            + " errors once you're logged in.");
                    return true;
                }
                // give them the crate
                ItemStack itemStack = MonthlyCrate.giveCrateIgnoreCase(args[2], target);
                itemStack.setAmount(AmountOfCrates);
                Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);

                // player sent crate to person message
                if (cs instanceof Player && instance.getMessages().get("Player_Executes_Crate_Command_Message") != null
                        && !instance.getMessages().get("Player_Executes_Crate_Command_Message").equals("")) {
                    Common.tell(cs, instance.getMessages().get("Player_Executes_Crate_Command_Message")
                            .replaceAll("%player%", cs.getName())
                            .replaceAll("%crate_name%", MonthlyCrate.giveCrate(args[2], target).getItemMeta().getDisplayName())
                            .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                }

                // player got mcrate message

                if (instance.getMessages().get("Player_Gets_MCrate_Message") != null
                        && !instance.getMessages().get("Player_Gets_MCrate_Message").equals("")) {

                    Common.tell(target, instance.getMessages().get("Player_Gets_MCrate_Message")
                            .replaceAll("%crate_name%", MonthlyCrate.giveCrate(args[2], target).getItemMeta().getDisplayName())
                            .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                }
            } else {
                System.out.println("[AC] That is not a valid crate name! Do /" + mainCommand + " list and try again.");
                return true;
            }
        } catch (Exception e) {
            if (MonthlyCrate.debug) {
                System.out.println(e);
            }
        }

        return true;
    } else if (args[0].equalsIgnoreCase("giveall")) {
        // Console giveall reads the crate from the second argument and an optional amount from the
        // third. crateName starts empty and is set only after the name has been checked.
        int AmountOfCrates = 1;
        String crateName = "";
        if (args.length < 2) {
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                            mainCommand));
                } else {
                    System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                            + " for more information!");
                }
            } else if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                Common.tell(cs, instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                        mainCommand));
            } else {
                Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                        + " &cfor more information!");
            }
            return true;
        }
        try {
            // args[2] is read without a length check. With only "giveall <crate>", the index
            // exception is caught by the empty catch and the amount stays 1.
            if (MonthlyCrate.isStringInt(args[2])) {
                AmountOfCrates = Integer.parseInt(args[2]);
            }
        } catch (Exception e) {
        }
        if (AmountOfCrates > 2304) {
            AmountOfCrates = 2304;
        }
        try {
            // The console giveall checks the name with the exact-case containsCrate, whatever
            // Give_Command_Case_Sensitive says. An unknown name prints a hint and stops before any
            // player is handled.
            if (!MonthlyCrate.containsCrate(args[1])) {
                System.out.println("[AC] That is not a valid crate name! Do /" + mainCommand + " list and try again.");
                return true;
            }
            crateName = args[1];
        } catch (Exception e) {
        }

        // Each online player is handled in turn. How it goes depends on whether alt accounts may
        // receive a giveall.
        for (Player target : Bukkit.getServer().getOnlinePlayers()) {

            // When alts_get_giveall is false, one reward goes to each network address. The first
            // player seen from an address receives the crate, and that address is added to ips.
            // Later players from the same address get alt_message and are skipped. For example,
            // with two accounts on one address, the first in iteration order gets the crate and
            // the second gets the alt notice.
            if (!(boolean) MonthlyCrate.defaultConfig.get("alts_get_giveall")) {

                // The key for ips is the InetAddress turned into a string by concatenating it with
                // an empty string, which gives its toString form.
                if (MonthlyCrate.ips.contains(target.getAddress().getAddress() + "")) {
                    //They're an alt now!
                    if (instance.getMessages().get("alt_message") != null
                            && !instance.getMessages().get("alt_message").equals("")) {
                        Common.tell(target, instance.getMessages().get("alt_message"));
                    }
                    continue;
                }

                // The configuration checks run inside the loop, for the first player not skipped
                // as an alt. A misconfigured crate therefore stops the whole giveall before anyone
                // receives an item.
                if (MonthlyCrate.giveCrate(crateName, target) == null) {
                    System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                            + " errors once logged in.");
                    return true;
                }
                // A load error is recorded under "Crates." and the name, a Round Size refused on
                // opening under the bare name.
                if (MonthlyCrate.ErrorsOnCrates.contains("Crates." + args[1]) || MonthlyCrate.ErrorsOnCrates.contains(args[1])) {
                    System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                            + " errors once logged in.");
                    return true;
                }
                // The address is recorded before the item is given, so any later player from the
                // same address in this loop takes the alt branch.
                MonthlyCrate.ips.add(target.getAddress().getAddress() + "");

                // give them the crate
                ItemStack itemStack = MonthlyCrate.giveCrateIgnoreCase(crateName, target);
                itemStack.setAmount(AmountOfCrates);
                Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);

                // player got mcrate message

                if (instance.getMessages().get("Player_Gets_MCrate_Message") != null && !instance.getMessages()
                        .get("Player_Gets_MCrate_Message").equals("")) {

                    Common.tell(target, instance.getMessages().get("Player_Gets_MCrate_Message")
                            .replaceAll("%crate_name%",
                                    MonthlyCrate.giveCrate(crateName, target).getItemMeta().getDisplayName())
                            .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                }

            } else {
                if (MonthlyCrate.giveCrate(crateName, target) == null) {
                    System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                            + " errors once logged in.");
                    return true;
                }
                if (MonthlyCrate.ErrorsOnCrates.contains("Crates." + args[1]) || MonthlyCrate.ErrorsOnCrates.contains(args[1])) {
                    System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                            + " errors once logged in.");
                    return true;
                }

                // give them the crate
                ItemStack itemStack = MonthlyCrate.giveCrateIgnoreCase(crateName, target);
                itemStack.setAmount(AmountOfCrates);
                Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);

                // player got mcrate message

                if (instance.getMessages().get("Player_Gets_MCrate_Message") != null && !instance.getMessages()
                        .get("Player_Gets_MCrate_Message").equals("")) {

                    Common.tell(target, instance.getMessages().get("Player_Gets_MCrate_Message")
                            .replaceAll("%crate_name%",
                                    MonthlyCrate.giveCrate(crateName, target).getItemMeta().getDisplayName())
                            .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                }
            }
        }
        // ips is static and shared with the pouch and key giveall branches. Clearing it here lets
        // the next giveall start with no recorded addresses.
        MonthlyCrate.ips.clear();
        return true;

    }
}

// Players are handled from here. A bare "virtualkeys" shows the sender's own balance and is
// answered before the permission gate, so it needs no permission.
if (cs instanceof Player) {
    if (args.length == 1 && args[0].equalsIgnoreCase("virtualkeys")) {

        // Balance data for the sender, looked up by UUID. Keys with a zero or negative amount are
        // left out of the listing.
        PlayerData pd = PlayerData.get(MonthlyCrate.getInstance(), ((Player) cs).getUniqueId());

        List<String> retrievedList = new ArrayList<String>();

        // The first line is Virtual_Key_Balance when that key exists, otherwise a built-in header,
        // and the second is a blank line. That leaves two entries before any key is added.
        retrievedList.add((instance.getMessages().containsKey("Virtual_Key_Balance")
                ? instance.getMessages().get("Virtual_Key_Balance") : "&f&lVirtual Key Balance: "));
        retrievedList.add("");
        if (pd != null) {
            for (String key : pd.getKeyData().keySet()) {
                if (pd.getKeyAmount(key) > 0) {
                    retrievedList.add("&7 - " + key + ": &f&l" + pd.getKeyAmount(key));
                }
            }
        }
        // Two entries means no positive balance was added, so the No_VKeys_Found text or a
        // built-in line follows. For balances Vote=3 and Rare=0, only "Vote: 3" is listed and this
        // fallback is not used.
        if (retrievedList.size() == 2) {
            if (instance.getMessages().containsKey("No_VKeys_Found")) {
                retrievedList.add(instance.getMessages().get("No_VKeys_Found"));
            } else {
                retrievedList.add("&7 No Virtual Keys Found.");
            }
        }

        for (String msgs : retrievedList) {
            Common.tell(cs, msgs);
        }
        return true;
    }
    // Gate for every other player subcommand. It passes when the player is op or holds any one of
    // the listed permissions, and "virtualkey gift" with at least two arguments passes without any
    // of them. Most branches check their own permission again, so a player holding only AC.List
    // passes here but is refused by give.
    if (!((args.length > 1 && args[0].equalsIgnoreCase("virtualkey") && args[1].equalsIgnoreCase("gift"))
            || cs.hasPermission("AC") || cs.hasPermission("AC.List") || cs.hasPermission("AC.PouchList")
            || cs.hasPermission("AC.Give") || cs.hasPermission("AC.PouchGive") || cs.hasPermission("AC.GiveAll")
            || cs.hasPermission("AC.Reload") || cs.hasPermission("AC.Errors") || (cs.isOp()))) {
        // A missing or empty No_Permission message makes the refusal silent. The command still
        // returns true.
        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    }
}
// A bare command from a player shows help page 1, with %main_command% replaced in each line.
// Console senders with no arguments were already answered in the console block.
if (args.length < 1) {
    // the help command has been typed
    for (String line : help) {
        Common.tell(cs, line.replace("%main_command%", mainCommand));
    }
    return true;
} else if (args.length < 2) {
    if (args[0].equalsIgnoreCase("help")) {
        // the help command has been typed
        for (String line : help) {
            Common.tell(cs, line.replace("%main_command%", mainCommand));
        }
        return true;
    }
} else if (args.length > 1) {
    // "help N" with a numeric N picks the page. 0 or 1 gives page 1, while 2, 3 or higher gives
    // page 2. A non-numeric second argument falls through to the dispatch below.
    if (args[0].equalsIgnoreCase("help") && MonthlyCrate.isStringInt(args[1])) {
        // the help command has been typed
        if (Integer.parseInt(args[1]) < 2) {
            for (String line : help) {
                Common.tell(cs, line.replace("%main_command%", mainCommand));
            }
            return true;
        }
        for (String line : help2) {
            Common.tell(cs, line.replace("%main_command%", mainCommand));
        }
        return true;
    }
}
// Opens the settings menu. Op or AC.Config is needed even though the gate above was passed. After
// the menu opens there is no return, and the later checks do not match "config", so the final
// return true ends the call.
if (args[0].equalsIgnoreCase("config")) {
    if (!(cs.isOp() || cs.hasPermission("AC.Config"))) {

        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    }
    // The menu opens only in game, so the console is shown the usage.
    if (!(cs instanceof Player)) {
        Common.tell(cs, " &e/" + mainCommand + " config &7- &fOpens the settings menu in game.");
        return true;
    }
    new MainMenu(MonthlyCrate.getInstance(), (Player) cs, null, "").open();
}

if (args[0].equalsIgnoreCase("togglemessages")) {
    if (!(cs.isOp() || cs.hasPermission("AC.ToggleMessages"))) {

        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    }
    // Only players get crate messages, so the console is shown the usage.
    if (!(cs instanceof Player)) {
        Common.tell(cs, " &e/" + mainCommand + " togglemessages &7- &fTurns your crate messages on or off in game.");
        return true;
    }
    // The cast is safe because the console was answered just above.
    Player p = (Player) cs;

    PlayerData pd = null;
    // PlayerData is taken from pData when cached. Otherwise it is loaded and cached, so repeated
    // toggles by the same player reuse one object.
    if (pData.containsKey(p.getUniqueId()) && pData.get(p.getUniqueId()) != null) {
        pd = pData.get(p.getUniqueId());
    } else {
        pd = PlayerData.get(MonthlyCrate.getInstance(), p.getUniqueId());
        pData.put(p.getUniqueId(), pd);
    }
    // Flips the flag and reports the new state. A player whose messages were enabled ends with
    // isDisabledMessages true and is told "disabled". Toggling again reports "enabled".
    pd.setDisabledMessages(!pd.isDisabledMessages());
    if (pd.isDisabledMessages()) {
        // When Toggle_Messages_Message exists, %status% is replaced with "disabled" or "enabled".
        // Otherwise a fixed line is sent.
        if (instance.getMessages().containsKey("Toggle_Messages_Message")) {
            cs.sendMessage(Common.colorize(
                    instance.getMessages().get("Toggle_Messages_Message").replace("%status%", "disabled")));
        } else {
            p.sendMessage(Common.colorize("&eMessages disabled"));
        }
    } else {
        if (instance.getMessages().containsKey("Toggle_Messages_Message")) {
            cs.sendMessage(
                    Common.colorize(instance.getMessages().get("Toggle_Messages_Message").replace("%status%", "enabled")));
        } else {
            p.sendMessage(Common.colorize("&eMessages enabled"));
        }

    }

    return true;
}
// A player's bare "virtualkeys" returned above, so this branch serves a player naming another
// player, or the console. When virtual keys are disabled, only ops and AC.Give holders are told
// why, and the command ends.
if (args[0].equalsIgnoreCase("virtualkeys")) {

    if (!(boolean) MonthlyCrate.defaultConfig.get("VirtualKeys_Enabled")) {
        if (cs.isOp() || cs.hasPermission("AC.Give")) {
            Common.tell(cs, "&cThis feature is disabled in config.yml");
        }
        return true;
    }
    // Looking up another player's balance requires op or AC.VGive for players. The console skips
    // that check.
    if (args.length > 1) {
        if ((cs instanceof Player)) {
            if (!cs.isOp() && !cs.hasPermission("AC.VGive")) {
                Common.tell(cs, "&cSorry, You Don't Have The Correct Permissions to use This Command.");
                return true;
            }
        }
        // getOfflinePlayer resolves the name even when the player is offline, so stored balances
        // of absent players can be shown.
        OfflinePlayer target = null;
        try {
            target = Bukkit.getOfflinePlayer(args[1]);
            if (target == null) {
                Common.tell(cs, "&e&l [AC] &cFailed to find the player!");
                return true;
            }
        } catch (Exception e) {
            System.out.println(e);
        }

        PlayerData pd = PlayerData.get(MonthlyCrate.getInstance(), target.getUniqueId());

        List<String> retrievedList = new ArrayList<String>();

        // The header is built from the target's name and is not taken from the message file. As
        // with the self view, two entries afterwards means there are no positive balances.
        retrievedList.add("&f&l" + target.getName() + "'s Virtual Key Balance: ");
        retrievedList.add("");
        if (pd != null) {
            for (String key : pd.getKeyData().keySet()) {
                if (pd.getKeyAmount(key) > 0) {
                    retrievedList.add("&7 - " + key + ": &f&l" + pd.getKeyAmount(key));
                }
            }
        }
        if (retrievedList.size() == 2) {
            if (instance.getMessages().containsKey("No_VKeys_Found")) {
                retrievedList.add(instance.getMessages().get("No_VKeys_Found"));
            } else {
                retrievedList.add("&7 No Virtual Keys Found.");
            }
        }

        for (String msgs : retrievedList) {
            Common.tell(cs, msgs);
        }

    }
}
// Crate list for players and for the console that fell through. It needs op or AC.List, and joins
// names the same way as the console version, but with colour codes, before sending the result
// through Common.tell.
if (args[0].equalsIgnoreCase("list")) {
    if (!(cs.isOp() || cs.hasPermission("AC.List"))) {

        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    } else {
        List<String> cratelist = new ArrayList<String>(MonthlyCrate.CrateNames);
        int crateCount = cratelist.size();
        String listMessage = "&d&l [AC] &5Crate list: &f";
        if (crateCount > 0) {
            listMessage += cratelist.get(0);
        }

        for (int i = 1; i < crateCount; i++) {
            listMessage += ", " + cratelist.get(i);
        }
        if (crateCount > 0) {
            listMessage += ".";
        }
        Common.tell(cs, listMessage);

        return true;
    }
} else if (args[0].equalsIgnoreCase("pouch") && args.length == 1) {
    Common.tell(cs, " &d/" + mainCommand + " pouch list &7- &fLists all Available Pouches.");
    Common.tell(cs, " &d/" + mainCommand
            + " pouch give &a<player> &a<pouch> &3<amount> &7- &fGives a Player the Specified Pouch.");
    Common.tell(cs, " &d/" + mainCommand
            + " pouch sgive &a<player> &a<pouch> &3<amount> &7- &fSilent Pouch Give (Doesn't send a message of receiving a pouch)");
    Common.tell(cs, " &d/" + mainCommand
            + " pouch giveall &a<pouch> &3<amount> &7- &fGives Everybody on the Server a Specified Pouch.");
    return true;

} else if (args[0].equalsIgnoreCase("pouch") && args[1].equalsIgnoreCase("list")) {
    if (!(cs.isOp() || cs.hasPermission("AC.PouchList"))) {

        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    } else {
        List<String> pouchList = MonthlyCrate.returnPouch();
        int pouchCount = pouchList.size();
        String listMessage = "&d&l [AC] &5Pouch list: &f";
        if (pouchCount > 0) {
            listMessage += pouchList.get(0);
        }

        for (int i = 1; i < pouchCount; i++) {
            listMessage += ", " + pouchList.get(i);
        }
        if (pouchCount > 0) {
            listMessage += ".";
        }
        Common.tell(cs, listMessage);

        return true;
    }
} else if (args[0].equalsIgnoreCase("pouch") && args[1].equalsIgnoreCase("giveall")) {
    int AmountOfCrates = 1;
    String pouchName = "";
    if (args.length < 3) {
        if (!(cs instanceof Player)) {
            if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                        mainCommand));
            } else {
                System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                        + " for more information!");
            }
        } else if (instance.getMessages().get("Incorrect_Arguments") != null
                && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
            Common.tell(cs,
                    instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
        } else {
            Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                    + " &cfor more information!");
        }
        return true;
    }
    try {
        // args[3] is read without a length check. A call without an amount throws inside the try,
        // and the empty catch leaves the amount at 1. Amounts above 2304 are then lowered to 2304.
        if (MonthlyCrate.isStringInt(args[3])) {
            AmountOfCrates = Integer.parseInt(args[3]);
        }
    } catch (Exception e) {

    }
    if (AmountOfCrates > 2304) {
        AmountOfCrates = 2304;
    }
    try {
        // The pouch name is checked with the exact-case containsPouch. An unknown name is reported
        // on the matching channel and stops the command.
        if (!MonthlyCrate.containsPouch(args[2])) {

            if (!(cs instanceof Player)) {
                System.out.println(
                        "[AC] That is not a valid pouch name! Do /" + mainCommand + " pouch list and try again.");
            } else {
                Common.tell(cs, "&d&l [AC] &cThat is not a valid pouch name! Do &d/" + mainCommand
                        + " &cpouch list and try again.");
            }
            return true;
        }
        pouchName = args[2];
    } catch (Exception e) {

    }

    for (Player target : Bukkit.getServer().getOnlinePlayers()) {

        // The same one-per-address rule as the crate giveall applies, through the shared ips set
        // that is cleared after the loop.
        if (!(boolean) MonthlyCrate.defaultConfig.get("alts_get_giveall")) {
            if (MonthlyCrate.ips.contains(target.getAddress().getAddress() + "")) {
                //They're an alt now!
                if (instance.getMessages().get("alt_message") != null
                        && !instance.getMessages().get("alt_message").equals("")) {
                    Common.tell(target, instance.getMessages().get("alt_message"));
                }
                continue;
            }
            // A null from givePouch, or an entry "Pouches." plus the name in ErrorsOnCrates, stops
            // the whole giveall on the first eligible player and reports a misconfigured pouch.
            if (MonthlyCrate.givePouch(pouchName, target) == null) {
                if (!(cs instanceof Player)) {
                    System.out.println("[AC] The pouch is not configured properly, please do /" + mainCommand
                            + " errors once logged in.");
                } else {
                    Common.tell(cs,
                            "&d&l [AC] &cThe pouch is not configured properly, please do &d/" + mainCommand
                                    + " &cerrors.");
                }
                return true;
            }
            if (MonthlyCrate.ErrorsOnCrates.contains("Pouches." + args[2])) {
                if (!(cs instanceof Player)) {
                    System.out.println("[AC] The pouch is not configured properly, please do /" + mainCommand
                            + " errors once logged in.");
                } else {
                    Common.tell(cs,
                            "&d&l [AC] &cThe pouch is not configured properly, please do &d/" + mainCommand
                                    + " &cerrors.");
                }
                return true;
            }
            MonthlyCrate.ips.add(target.getAddress().getAddress() + "");

            // give them the pouch

            ItemStack itemStack = MonthlyCrate.givePouch(pouchName, target);
            itemStack.setAmount(AmountOfCrates);
            Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);

            // player got pouch message
            if (instance.getMessages().get("Player_Gets_Pouch_Message") != null
                    && !instance.getMessages().get("Player_Gets_Pouch_Message").equals("")) {
                // Both %pouch_name% and %crate_name% are replaced with the pouch item's display
                // name, so message templates written for crates still read correctly.
                Common.tell(target,
                        instance.getMessages().get("Player_Gets_Pouch_Message").replaceAll("%pouch_name%",
                                MonthlyCrate.givePouch(pouchName, target).getItemMeta().getDisplayName()
                        ).replaceAll("%crate_name%",
                                MonthlyCrate.givePouch(pouchName, target).getItemMeta().getDisplayName()).replaceAll(
                                        "%amount_given%", Integer.toString(AmountOfCrates)));
            }

        } else {
            if (MonthlyCrate.givePouch(pouchName, target) == null) {
                if (!(cs instanceof Player)) {
                    System.out.println("[AC] The pouch is not configured properly, please do /" + mainCommand
                            + " errors once logged in.");
                } else {
                    Common.tell(cs,
                            "&d&l [AC] &cThe pouch is not configured properly, please do &d/" + mainCommand
                                    + " &cerrors.");
                }
                return true;
            }
            if (MonthlyCrate.ErrorsOnCrates.contains("Pouches." + args[2])) {
                if (!(cs instanceof Player)) {
                    System.out.println("[AC] The pouch is not configured properly, please do /" + mainCommand
                            + " errors once logged in.");
                } else {
                    Common.tell(cs,
                            "&d&l [AC] &cThe pouch is not configured properly, please do &d/" + mainCommand
                                    + " &cerrors.");
                }
                return true;
            }

            // give them the pouch
            ItemStack itemStack = MonthlyCrate.givePouch(pouchName, target);
            itemStack.setAmount(AmountOfCrates);
            Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);

            // player got pouch message
            if (instance.getMessages().get("Player_Gets_Pouch_Message") != null
                    && !instance.getMessages().get("Player_Gets_Pouch_Message").equals("")) {

                Common.tell(target,
                        instance.getMessages().get("Player_Gets_Pouch_Message").replaceAll("%pouch_name%",
                                MonthlyCrate.givePouch(pouchName, target).getItemMeta().getDisplayName()
                        ).replaceAll("%crate_name%",
                                MonthlyCrate.givePouch(pouchName, target).getItemMeta().getDisplayName()).replaceAll(
                                        "%amount_given%", Integer.toString(AmountOfCrates)));
            }

        }
    }
    MonthlyCrate.ips.clear();
    return true;
} else if (args[0].equalsIgnoreCase("give")) {
    if (!(cs.isOp() || cs.hasPermission("AC.Give"))) {

        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    } else {

        if (args.length < 3) {
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                            mainCommand));
                } else {
                    System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                            + " for more information!");
                }
            } else if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                Common.tell(cs,
                        instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
            } else {
                Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                        + " &cfor more information!");
            }
            return true;
        }

        // The target must be online. The failure is sent to the console through System.out and to
        // a player through Common.tell.
        Player target = null;
        try {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                if (!(cs instanceof Player)) {
                    System.out.println("[AC] Failed to give the crate, make sure the player is online!");
                } else {
                    Common.tell(cs, "&d&l [AC] &cFailed to give the crate, make sure the player is online!");
                }

                return true;
            }
        } catch (Exception e) {
            System.out.println(e);
        }

        // Same amount rules as the console give: optional fourth argument, default 1, and values
        // above 2304 lowered to 2304.
        int AmountOfCrates = 1;
        if (args.length > 3) {
            try {
                if (MonthlyCrate.isStringInt(args[3])) {
                    AmountOfCrates = Integer.parseInt(args[3]);
                }
            } catch (Exception e) {
                if (MonthlyCrate.debug) {
                    System.out.println(e);
                }
            }
        }
        if (AmountOfCrates > 2304) {
            AmountOfCrates = 2304;
        }

        try {
            if (MonthlyCrate.containsCrate(args[2])) {
                // A null item and a "Crates." entry in ErrorsOnCrates are both reported as
                // misconfiguration, and the command ends before anything is given.
                if (MonthlyCrate.giveCrate(args[2], target) == null) {
                    if (!(cs instanceof Player)) {
                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors.");
                        return true;
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe crate is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }
                    return true;
                }
                if (MonthlyCrate.ErrorsOnCrates.contains("Crates." + args[2])) {
                    if (!(cs instanceof Player)) {
                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors.");
                        return true;
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe crate is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }
                    return true;
                }
                // give them the crate
                ItemStack itemStack = MonthlyCrate.giveCrate(args[2], target);
                itemStack.setAmount(AmountOfCrates);
                Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);
                // player sent crate to person message
                if (cs instanceof Player && instance.getMessages().get("Player_Executes_Crate_Command_Message") != null
                        && !instance.getMessages().get("Player_Executes_Crate_Command_Message").equals("")) {
                    Common.tell(cs, instance.getMessages().get("Player_Executes_Crate_Command_Message")
                            .replaceAll("%player%", cs.getName())
                            .replaceAll("%crate_name%", MonthlyCrate.giveCrate(args[2], target).getItemMeta().getDisplayName())
                            .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                }
                // player got mcrate message
                if (instance.getMessages().get("Player_Gets_MCrate_Message") != null
                        && !instance.getMessages().get("Player_Gets_MCrate_Message").equals("")) {
                    Common.tell(target, instance.getMessages().get("Player_Gets_MCrate_Message")
                            .replaceAll("%crate_name%", MonthlyCrate.giveCrate(args[2], target).getItemMeta().getDisplayName())
                            .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                }
            } else {
                // An unknown crate name is sent with sendMessage and colorize, so the colour codes
                // in the hint are translated.
                cs.sendMessage(Common.colorize(
                        "&d&l [AC] &cThat is not a valid crate name! Do &d/" + mainCommand + " &clist and try again."));
                return true;
            }
        } catch (Exception e) {
            if (MonthlyCrate.debug) {
                System.out.println(e);
            }
        }
        return true;
    }
} else if (args[0].equalsIgnoreCase("sgive")) {
    if (!(cs.isOp() || cs.hasPermission("AC.Give"))) {

        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    } else {

        if (args.length < 3) {
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                            mainCommand));
                } else {
                    System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                            + " for more information!");
                }
            } else if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                Common.tell(cs,
                        instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
            } else {
                Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                        + " &cfor more information!");
            }
            return true;
        }

        Player target = null;
        try {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                if (!(cs instanceof Player)) {
                    System.out.println("[AC] Failed to give the crate, make sure the player is online!");
                } else {
                    Common.tell(cs, "&d&l [AC] &cFailed to give the crate, make sure the player is online!");
                }

                return true;
            }
        } catch (Exception e) {
            System.out.println(e);
        }

        int AmountOfCrates = 1;
        if (args.length > 3) {
            try {
                if (MonthlyCrate.isStringInt(args[3])) {
                    AmountOfCrates = Integer.parseInt(args[3]);
                }
            } catch (Exception e) {
                if (MonthlyCrate.debug) {
                    System.out.println(e);
                }
            }
        }
        if (AmountOfCrates > 2304) {
            AmountOfCrates = 2304;
        }

        try {
            if (MonthlyCrate.containsCrate(args[2])) {
                if (MonthlyCrate.giveCrate(args[2], target) == null) {
                    if (!(cs instanceof Player)) {
                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors.");
                        return true;
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe crate is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }
                    return true;
                }
                if (MonthlyCrate.ErrorsOnCrates.contains("Crates." + args[2])) {
                    if (!(cs instanceof Player)) {
                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors.");
                        return true;
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe crate is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }
                    return true;
                }
                // give them the crate
                ItemStack itemStack = MonthlyCrate.giveCrate(args[2], target);
                itemStack.setAmount(AmountOfCrates);
                Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);
            } else {
                if (!(cs instanceof Player)) {
                    System.out.println("[AC] That is not a valid crate name! Do /" + mainCommand
                            + " list and try again.");
                } else {
                    Common.tell(cs, "&d&l [AC] &cThat is not a valid crate name! Do &d/" + mainCommand
                            + " &clist and try again.");
                }
                return true;
            }
        } catch (Exception e) {
            if (MonthlyCrate.debug) {
                System.out.println(e);
            }
        }
        return true;
    }
} else if (args[0].equalsIgnoreCase("blockCheck")) {

    // Only on, off, true and false are accepted, and only from a player. A missing argument,
    // anything else or the console gets a usage hint pointing to help page 2.
    if (args.length < 2 || !(cs instanceof Player) || !(args[1].equalsIgnoreCase("on") || args[1].equalsIgnoreCase("off")
            || args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("false"))) {
        Common.tell(cs, "&d&l [AC] &cCommand arguments were used incorrectly! Do &d/" + mainCommand
                + " &chelp 2 and try again.");
    } else {

        // BlockCheck is gated by op or AC.Give. The argument checks above run first, so a player
        // without permission who gives a bad argument sees the usage hint, not No_Permission.
        if (!(cs.isOp() || cs.hasPermission("AC.Give"))) {

            if (instance.getMessages().get("No_Permission") != null
                    && !instance.getMessages().get("No_Permission").equals("")) {
                Common.tell(cs, instance.getMessages().get("No_Permission"));
            }
            return true;
        } else {
            boolean enable;
            // "on" and "true" set true. Any other accepted word, "off" or "false", sets false.
            if (args[1].equalsIgnoreCase("on") || args[1].equalsIgnoreCase("true")) {
                enable = true;
            } else {
                enable = false;
            }

            // BlockCheck mode is stored per player in CheckCoordinatesMode. "on" and "true" enable
            // it, and "off" and "false" disable it.
            MonthlyCrate.CheckCoordinatesMode.put((Player) cs, enable);
            // The confirmation follows the stored value. The reply is built from the flag, not
            // from the raw argument.
            if (enable) {
                Common.tell(cs, "&d&l [AC] &eBlockCheck has been turned on.");
            } else {
                Common.tell(cs, "&d&l [AC] &eBlockCheck has been turned off.");
            }
        }
    }
}

// Start of a second if-chain, reached by any call that did not return above. "pouch give <player>
// <pouch> [amount]" moves every index up by one: the player is the third argument, the pouch the
// fourth and the amount the fifth.
if (args[0].equalsIgnoreCase("pouch") && args[1].equalsIgnoreCase("give")) {
    if (!(cs.isOp() || cs.hasPermission("AC.PouchGive"))) {

        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    } else {

        // Four arguments are the minimum, so "pouch give Steve" prints Incorrect_Arguments.
        if (args.length < 4) {
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                            mainCommand));
                } else {
                    System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                            + " for more information!");
                }
            } else if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                Common.tell(cs, instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
            } else {
                Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                        + " &cfor more information!");
            }
            return true;
        }

        Player target = null;
        try {
            target = Bukkit.getPlayer(args[2]);
            if (target == null) {
                if (!(cs instanceof Player)) {
                    System.out.println("[AC] Failed to give the pouch, make sure the player is online!");
                } else {
                    Common.tell(cs, "&d&l [AC] &cFailed to give the pouch, make sure the player is online!");
                }
                return true;
            }
        } catch (Exception e) {
            System.out.println(e);
        }

        // The amount comes from the optional fifth argument, defaults to 1, and is lowered to 2304
        // when higher.
        int AmountOfCrates = 1;
        if (args.length > 4) {
            try {
                if (MonthlyCrate.isStringInt(args[4])) {
                    AmountOfCrates = Integer.parseInt(args[4]);
                }
            } catch (Exception e) {
                if (MonthlyCrate.debug) {
                    System.out.println(e);
                }
            }
        }
        if (AmountOfCrates > 2304) {
            AmountOfCrates = 2304;
        }

        // When Give_Command_Case_Sensitive is false, pouches are looked up ignoring case. When it
        // is true, the exact-name path after this block is used.
        if (!(Boolean) MonthlyCrate.defaultConfig.get("Give_Command_Case_Sensitive")) {
            try {
                if (MonthlyCrate.containsPouchIgnoreCase(args[3])) {
                    if (MonthlyCrate.givePouchIgnoreCase(args[3], target) == null) {

                        if (!(cs instanceof Player)) {
                            System.out.println("[AC] The pouch is not configured properly, please do /" + mainCommand
                                    + " errors.");
                            return true;
                        } else {
                            Common.tell(cs,
                                    "&d&l [AC] &cThe pouch is not configured properly, please do /" + mainCommand
                                            + " errors.");
                        }

                        return true;
                    }
                    // The error list is matched with the name exactly as typed, prefixed with
                    // "Pouches.".
                    if (MonthlyCrate.ErrorsOnCrates.contains("Pouches." + args[3])) {
                        if (!(cs instanceof Player)) {
                            System.out.println("[AC] The pouch is not configured properly, please do /" + mainCommand
                                    + " errors.");
                            return true;
                        } else {
                            Common.tell(cs,
                                    "&d&l [AC] &cThe pouch is not configured properly, please do /" + mainCommand
                                            + " errors.");
                        }
                        return true;
                    }
                    // give them the pouch
                    ItemStack itemStack = MonthlyCrate.givePouchIgnoreCase(args[3], target);
                    itemStack.setAmount(AmountOfCrates);
                    Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);
                    // Unlike crate give, the sender always gets a fixed confirmation with the
                    // amount and target name, whether a player or the console ran the command.
                    Common.tell(cs, "&e&l [AC] &eGiven " + AmountOfCrates + " pouches to " + target.getName() + "!");

                    // player got pouch message
                    if (instance.getMessages().get("Player_Gets_Pouch_Message") != null
                            && !instance.getMessages().get("Player_Gets_Pouch_Message").equals("")) {
                        // Only %pouch_name% and %amount_given% are replaced here. The giveall
                        // branch also replaces %crate_name%.
                        Common.tell(target, instance.getMessages().get("Player_Gets_Pouch_Message")
                                .replaceAll("%pouch_name%", MonthlyCrate.givePouchIgnoreCase(args[3], target).getItemMeta().getDisplayName())
                                .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                    }

                } else {
                    if (!(cs instanceof Player)) {
                        System.out.println(
                                "[AC] That is not a valid pouch name! Do /" + mainCommand + " pouch list and try again.");
                    } else {
                        Common.tell(cs, "&d&l [AC] &cThat is not a valid pouch name! Do &d/" + mainCommand
                                + " &cpouch list and try again.");
                    }
                    return true;
                }
            } catch (Exception e) {
                if (MonthlyCrate.debug) {
                    System.out.println(e);
                }
            }
            return true;
        }
        // Exact-name path. The recipient's %pouch_name% is still read through givePouchIgnoreCase,
        // which also matches the exact name.
        try {
            if (MonthlyCrate.containsPouch(args[3])) {
                if (MonthlyCrate.givePouch(args[3], target) == null) {

                    if (!(cs instanceof Player)) {
                        System.out.println(
                                "[AC] The pouch is not configured properly, please do /" + mainCommand + " errors.");
                        return true;
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe pouch is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }

                    return true;
                }
                if (MonthlyCrate.ErrorsOnCrates.contains("Pouches." + args[3])) {
                    if (!(cs instanceof Player)) {
                        System.out.println(
                                "[AC] The pouch is not configured properly, please do /" + mainCommand + " errors.");
                        return true;
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe pouch is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }

                    return true;
                }
                // give them the pouch
                ItemStack itemStack = MonthlyCrate.givePouch(args[3], target);
                itemStack.setAmount(AmountOfCrates);
                Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);
                Common.tell(cs, "&e&l [AC] &eGiven " + AmountOfCrates + " pouches to " + target.getName() + "!");
                // player got pouch message
                if (instance.getMessages().get("Player_Gets_Pouch_Message") != null
                        && !instance.getMessages().get("Player_Gets_Pouch_Message").equals("")) {
                    Common.tell(target, instance.getMessages().get("Player_Gets_Pouch_Message")
                            .replaceAll("%pouch_name%", MonthlyCrate.givePouchIgnoreCase(args[3], target).getItemMeta().getDisplayName())
                            .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                }
            } else {
                if (!(cs instanceof Player)) {
                    System.out.println("[AC] That is not a valid pouch name! Do /" + mainCommand
                            + " pouch list and try again.");
                } else {
                    Common.tell(cs, "&d&l [AC] &cThat is not a valid pouch name! Do &d/" + mainCommand
                            + " &cpouch list and try again.");
                }
                return true;
            }
        } catch (Exception e) {
            if (MonthlyCrate.debug) {
                System.out.println(e);
            }
        }
        return true;
    }
} else if (args[0].equalsIgnoreCase("pouch") && args[1].equalsIgnoreCase("sgive")) {
    if (!(cs.isOp() || cs.hasPermission("AC.PouchGive"))) {

        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    } else {

        if (args.length < 4) {
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                            mainCommand));
                } else {
                    System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                            + " for more information!");
                }
            } else if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                Common.tell(cs, instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
            } else {
                Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                        + " &cfor more information!");
            }
            return true;
        }

        Player target = null;
        try {
            target = Bukkit.getPlayer(args[2]);
            if (target == null) {
                if (!(cs instanceof Player)) {
                    System.out.println("[AC] Failed to give the pouch, make sure the player is online!");
                } else {
                    Common.tell(cs, "&d&l [AC] &cFailed to give the pouch, make sure the player is online!");
                }
                return true;
            }
        } catch (Exception e) {
            System.out.println(e);
        }

        int AmountOfCrates = 1;
        if (args.length > 4) {
            try {
                if (MonthlyCrate.isStringInt(args[4])) {
                    AmountOfCrates = Integer.parseInt(args[4]);
                }
            } catch (Exception e) {
                if (MonthlyCrate.debug) {
                    System.out.println(e);
                }
            }
        }
        if (AmountOfCrates > 2304) {
            AmountOfCrates = 2304;
        }
        // Only the exact-case lookup is used here. Give_Command_Case_Sensitive is not read.
        try {
            if (MonthlyCrate.containsPouch(args[3])) {
                if (MonthlyCrate.givePouch(args[3], target) == null) {

                    if (!(cs instanceof Player)) {
                        System.out.println(
                                "[AC] The pouch is not configured properly, please do /" + mainCommand + " errors.");
                        return true;
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe pouch is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }

                    return true;
                }
                if (MonthlyCrate.ErrorsOnCrates.contains("Pouches." + args[3])) {
                    if (!(cs instanceof Player)) {
                        System.out.println(
                                "[AC] The pouch is not configured properly, please do /" + mainCommand + " errors.");
                        return true;
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe pouch is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }

                    return true;
                }
                // give them the pouch
                ItemStack itemStack = MonthlyCrate.givePouch(args[3], target);
                itemStack.setAmount(AmountOfCrates);
                Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);
            } else {
                if (!(cs instanceof Player)) {
                    System.out.println("[AC] That is not a valid pouch name! Do /" + mainCommand
                            + " pouch list and try again.");
                } else {
                    Common.tell(cs, "&d&l [AC] &cThat is not a valid pouch name! Do &d/" + mainCommand
                            + " &cpouch list and try again.");
                }
                return true;
            }
        } catch (Exception e) {
            if (MonthlyCrate.debug) {
                System.out.println(e);
            }
        }
        return true;
    }
} else if (args[0].equalsIgnoreCase("giveall")) {
    if (!(cs.isOp() || cs.hasPermission("AC.GiveAll") || cs.hasPermission("AC.Give"))) {

        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    } else {
        int AmountOfCrates = 1;
        String crateName = "";
        if (args.length < 2) {
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                            mainCommand));
                } else {
                    System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                            + " for more information!");
                }
            } else if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                Common.tell(cs, instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                        mainCommand));
            } else {
                Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                        + " &cfor more information!");
            }
            return true;
        }
        try {
            // args[2] is read without a length check. A missing amount throws, is caught, and
            // leaves 1.
            if (MonthlyCrate.isStringInt(args[2])) {
                AmountOfCrates = Integer.parseInt(args[2]);
            }
        } catch (Exception e) {
        }
        if (AmountOfCrates > 2304) {
            AmountOfCrates = 2304;
        }
        try {
            // The exact-case name check. Only after it passes is crateName set, so the loop below
            // receives a known name.
            if (!MonthlyCrate.containsCrate(args[1])) {

                if (!(cs instanceof Player)) {
                    System.out.println(
                            "[AC] That is not a valid crate name! Do /" + mainCommand + " list and try again.");
                } else {
                    Common.tell(cs, "&d&l [AC] &cThat is not a valid crate name! Do &d/" + mainCommand
                            + " &clist and try again.");
                }
                return true;
            }
            crateName = args[1];
        } catch (Exception e) {
        }

        // The same per-address rule and checks as the console giveall apply. A misconfigured crate
        // stops the loop and is reported to the sender.
        for (Player target : Bukkit.getServer().getOnlinePlayers()) {

            if (!(boolean) MonthlyCrate.defaultConfig.get("alts_get_giveall")) {

                if (MonthlyCrate.ips.contains(target.getAddress().getAddress() + "")) {
                    //They're an alt now!
                    if (instance.getMessages().get("alt_message") != null
                            && !instance.getMessages().get("alt_message").equals("")) {
                        Common.tell(target, instance.getMessages().get("alt_message"));
                    }
                    continue;
                }

                if (MonthlyCrate.giveCrate(crateName, target) == null) {
                    if (!(cs instanceof Player)) {
                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors.");
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe crate is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }
                    return true;
                }
                // A load error is recorded under "Crates." and the name, a Round Size refused on
                // opening under the bare name.
                if (MonthlyCrate.ErrorsOnCrates.contains("Crates." + args[1]) || MonthlyCrate.ErrorsOnCrates.contains(args[1])) {
                    if (!(cs instanceof Player)) {
                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors.");
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe crate is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }
                    return true;
                }
                MonthlyCrate.ips.add(target.getAddress().getAddress() + "");

                // give them the crate
                ItemStack itemStack = MonthlyCrate.giveCrate(args[1], target);
                itemStack.setAmount(AmountOfCrates);
                Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);

                // player got mcrate message

                if (instance.getMessages().get("Player_Gets_MCrate_Message") != null && !instance.getMessages()
                        .get("Player_Gets_MCrate_Message").equals("")) {

                    Common.tell(target, instance.getMessages().get("Player_Gets_MCrate_Message")
                            .replaceAll("%crate_name%", MonthlyCrate.giveCrate(args[1], target).getItemMeta().getDisplayName())
                            .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                }
            } else {
                if (MonthlyCrate.giveCrate(crateName, target) == null) {
                    if (!(cs instanceof Player)) {
                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors.");
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe crate is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }
                    return true;
                }
                if (MonthlyCrate.ErrorsOnCrates.contains("Crates." + args[1]) || MonthlyCrate.ErrorsOnCrates.contains(args[1])) {
                    if (!(cs instanceof Player)) {
                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors.");
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe crate is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }
                    return true;
                }

                // give them the crate
                ItemStack itemStack = MonthlyCrate.giveCrate(args[1], target);
                itemStack.setAmount(AmountOfCrates);
                Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);

                // player got mcrate message

                if (instance.getMessages().get("Player_Gets_MCrate_Message") != null && !instance.getMessages()
                        .get("Player_Gets_MCrate_Message").equals("")) {

                    Common.tell(target, instance.getMessages().get("Player_Gets_MCrate_Message")
                            .replaceAll("%crate_name%", MonthlyCrate.giveCrate(args[1], target).getItemMeta().getDisplayName())
                            .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                }
            }
        }
        // The shared address set is emptied after the loop so that the next giveall of any kind
        // starts fresh.
        MonthlyCrate.ips.clear();
        return true;
    }
} else if (args[0].equalsIgnoreCase("reload")) {
    if (!(cs.isOp() || cs.hasPermission("AC.Reload"))) {

        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    } else {
        instance.reload();
        this.help = instance.getMessagesList().get("Help_Command");
        this.help2 = instance.getMessagesList().get("Help_Command2");

        if (cs instanceof Player) {
            if (instance.getMessages().get("Reload_Message") != null && !instance.getMessages().get("Reload_Message").equals("")) {

                Common.tell(cs, instance.getMessages().get("Reload_Message"));
            } else {
                Common.tell(cs, "&f[AC] Plugin has been reloaded successfully");
            }
        } else {
            if (instance.getMessages().get("Reload_Message") != null && !instance.getMessages().get("Reload_Message").equals("")) {

                System.out.println((instance.getMessages().get("Reload_Message")));
            } else {
                System.out.println("[AC] Plugin has been reloaded successfully");
            }
        }
    }
} else if (args[0].equalsIgnoreCase("errors")) {
    if (!(cs.isOp() || cs.hasPermission("AC.Errors"))) {

        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    } else {

        List<String> errors = MonthlyCrate.Errors;
        Common.tell(cs, "&d&l [AC] &5 Errors");
        Common.tell(cs, "");
        for (int i = 0; i < errors.size(); i++) {
            Common.tell(cs, "&f" + errors.get(i));
        }
        Common.tell(cs, "");
        Common.tell(cs, "&d&l [AC] &5 Errors");
    }
}

// Start of a third if-chain. Players need op or AC.Open, and the console runs it with no
// permission check. Open does not use the sender's own view: the block is the one the named target
// player is looking at.
if (args[0].equalsIgnoreCase("open")) {
    //Used for: /AC open <Player> <CrateName>
    if ((cs instanceof Player) && !(cs.isOp() || cs.hasPermission("AC.Open"))) {

        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    } else {
        // Both the player and the crate or pouch name are needed, so fewer than three arguments
        // prints Incorrect_Arguments.
        if (args.length < 3) {
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                            mainCommand));
                } else {
                    System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                            + " for more information!");
                }
            } else if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                Common.tell(cs,
                        instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
            } else {
                Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                        + " &cfor more information!");
            }
            return true;
        }

        // The target must resolve to an online player. Otherwise the else branch at the end of
        // open reports the failure.
        if (Bukkit.getPlayer(args[1]) != null && Bukkit.getPlayer(args[1]).isOnline()) {

            Player p = Bukkit.getPlayer(args[1]);
            Location crateLocation = null;
            // On servers older than the Utils.isVersionOld threshold, getTargetBlock with a null
            // set treats only air as transparent and returns the block within 5 blocks. Newer
            // servers try getTargetBlockExact(5). When no block is hit it returns null,
            // getLocation throws, and the catch falls back to getTargetBlock.
            if (Utils.isVersionOld()) {
                crateLocation = p.getTargetBlock((Set<Material>) null, 5).getLocation();
            } else {
                try {
                    crateLocation = p.getTargetBlockExact(5).getLocation();
                } catch (Exception e) {
                    crateLocation = p.getTargetBlock((Set<Material>) null, 5).getLocation();
                }
            }

            String crateName = args[2];
            Crate foundCrate = null;

            // Every registered crate is scanned with equalsIgnoreCase. If two crate names differ
            // only in case, the one found last wins.
            for (Crate crate : MonthlyCrate.getCratesHandler().getCratesSet()) {

                if (crate.getName().equalsIgnoreCase(crateName)) {

                    foundCrate = crate;
                }
            }
            // If it is null, try to open pouch
            if (foundCrate == null) {
                Pouch pouch = null;
                // Pouches are matched the same way, case-insensitively with the last match
                // winning. With neither a crate nor a pouch, open returns false.
                for (Pouch candidate : MonthlyCrate.getPouchHandler().getPouchSet()) {
                    if (candidate.getName().equalsIgnoreCase(crateName)) {
                        pouch = candidate;
                    }
                }
                if (pouch == null) {
                    return false;
                }
                // spawn the pouch

                Location pouchlocation = crateLocation.clone().add(.5, -1.3, .5);

                // add the pouch to the list of locations
                MonthlyCrate.PouchLocations.add(crateLocation.clone().add(-0.5, 0.3, 0.5));

                // start the pouch open animation
                RepeatingTaskHelper helper = new RepeatingTaskHelper();
                helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                        MonthlyCrate.getInstance(), new PouchAnimation(helper, crateLocation.getWorld(),
                                new Location(crateLocation.getWorld(), crateLocation.getX() - 0.5, crateLocation.getY() + 0.3,
                                        crateLocation.getZ() + 0.5),
                                crateName, p, pouch, pouchlocation, MonthlyCrate.getPlayerDirection(p), 1),
                        0, 1));
                return true;
            }
            // The animated path runs unless the crate's animation is NoAnimation, or the player is
            // sneaking and the crate allows shift insta-open. A sneaking player on a crate without
            // shift insta-open still gets the animation. All other cases go to the instant
            // openCrate call in the else at the end.
            if (!foundCrate.getAnimation().equalsIgnoreCase("NoAnimation")
                    && (!(p.isSneaking()) || !(foundCrate.isShiftInstaOpen()))) {

                if (!foundCrate.getAnimation().equalsIgnoreCase("noAnimation")) {

                    // The per-player counter starts at 0 the first time. A player is refused once
                    // the counter reaches MonthlyCrates_Player_Limit. With a limit of 2, a count
                    // of 2 is above 1 and is refused, while a count of 1 is allowed.
                    if (MonthlyCrate.PlayersPlacedCrates.get(p.getUniqueId()) == null) {

                        MonthlyCrate.PlayersPlacedCrates.put(p.getUniqueId(), 0);
                    }

                    if (MonthlyCrate.PlayersPlacedCrates.get(p.getUniqueId()) > ((int) MonthlyCrate.defaultConfig
                            .get("MonthlyCrates_Player_Limit")) - 1) {

                        if (instance.getMessages().get("MonthlyCrate_Player_Limit_Message") != null
                                && !instance.getMessages().get("MonthlyCrate_Player_Limit_Message").equals("")) {
                            // The limit message replaces the literal "{opening_crates_now}" with
                            // the current count. Pattern.quote is needed because braces have a
                            // meaning in regular expressions.
                            Common.tell(p,
                                    instance.getMessages().get("MonthlyCrate_Player_Limit_Message")
                                            .replaceAll(Pattern.quote("{opening_crates_now}"),
                                                    MonthlyCrate.PlayersPlacedCrates.get(p.getUniqueId()).toString()));
                        }

                        return false;
                    }

                    // When GetRadius returns true for the offset point, the opening is refused
                    // with Crate_Radius_Message. Its crate and player placeholders are filled from
                    // the typed crate name and the target player.
                    if (MonthlyCrate.GetRadius(crateLocation.clone().add(-0.2, 0, 0.7))) {
                        if (instance.getMessages().get("Crate_Radius_Message") != null
                                && !instance.getMessages().get("Crate_Radius_Message").equals("")) {

                            Common.tell(p,
                                    instance.getMessages().get("Crate_Radius_Message")
                                            .replaceAll(Pattern.quote("{crate_name}"), crateName)
                                            .replaceAll("%player%", p.getName())
                                            .replaceAll("%player_name%", p.getName())
                                            .replaceAll(Pattern.quote("{player_name}"), p.getName()));
                        }
                        return false;
                    }

                    // Registers the opening. The offset point (x-0.2, y, z+0.7) is added to
                    // CratesLocations, the per-player count goes up by one, and the player is
                    // added to PlayersOpeningCrate once. The Round size checks undo exactly these
                    // steps, using the same offset to find the entry again.
                    MonthlyCrate.CratesLocations.add(crateLocation.clone().add(-0.2, 0, 0.7));
                    MonthlyCrate.PlayersPlacedCrates.put(p.getUniqueId(),
                            MonthlyCrate.PlayersPlacedCrates.get(p.getUniqueId()) + 1);
                    if (!MonthlyCrate.PlayersOpeningCrate.contains(p)) {
                        MonthlyCrate.PlayersOpeningCrate.add(p);
                    }
                }
                // Passed unchanged to the Round, Breakout, Round2, Pyramid, Display, Cosmic and
                // Contraband animations.
                boolean playPackets = true;

                // The crate's messages are sent to the command sender, not to the target player,
                // with %player%, %player_name% and {player_name} replaced by the target's name.
                List<String> msgs = foundCrate.getMessagesToPlayer();
                if (msgs != null) {
                    for (int x = 0; x < msgs.size(); x++) {
                        Common.tell(cs, msgs.get(x).replaceAll("%player%", p.getName())
                                .replaceAll("%player_name%", p.getName())
                                .replaceAll(Pattern.quote("{player_name}"), p.getName()));
                    }
                }

                // A new empty listener set for this opening. It is shared with the Round,
                // Breakout, Round2, Display and Cosmic animations.
                Set<org.bukkit.event.Listener> chunksLoad = new HashSet<>();
                // Used to track number of crates opening at one time
                if (!foundCrate.getAnimation().equalsIgnoreCase("noAnimation")) {
                    // Counts crates that are animating on the whole server. The Round size checks
                    // undo this increment when they refuse the crate.
                    MonthlyCrate.GlobalCratesOpening++;
                }

                // Records where this player last opened a crate, using the targeted block location
                // before any offset.
                PlayerData pd = PlayerData.get(MonthlyCrate.getInstance(), p.getUniqueId());
                pd.setLatestOpenCrateLocation(crateLocation);

                // Round animation. The size check runs before any command or task, so a refused
                // crate dispatches no commands.
                if (foundCrate.getAnimation().equalsIgnoreCase("Round")) {
                    // Get info from config for the round crate opening animation
                    int size = foundCrate.getSize();
                    // The Round animation accepts sizes 0 to 10 inclusive. A size outside that
                    // range marks the crate in ErrorsOnCrates, records a message in Errors, takes
                    // back the location, counts and opening entry registered above, and stops
                    // before any command or task runs.
                    if (size < 0) {
                        MonthlyCrate.ErrorsOnCrates.add(crateName);
                        if (p.isOp()) {
                            Common.tell(p,
                                    "&d&l [AC] &cThe crate is not configured properly, please do /" + MonthlyCrate.defaultConfig
                                            .get("main_command") + " errors.");
                        }
                        MonthlyCrate.Errors.add(
                                "The size of the crate is set to be lower than allowed, please set it to be within the allowed range (0-10). Path: "
                                        + crateName + ".Size");
                        MonthlyCrate.CratesLocations.remove(crateLocation.clone().add(-0.2, 0, 0.7));
                        MonthlyCrate.PlayersPlacedCrates.put(p.getUniqueId(), MonthlyCrate.PlayersPlacedCrates.get(p.getUniqueId()) - 1);
                        MonthlyCrate.PlayersOpeningCrate.remove(p);
                        MonthlyCrate.GlobalCratesOpening--;
                        return false;
                    }
                    if (size > 10) {
                        MonthlyCrate.ErrorsOnCrates.add(crateName);
                        if (p.isOp()) {
                            Common.tell(p,
                                    "&d&l [AC] &cThe crate is not configured properly, please do /" + MonthlyCrate.defaultConfig
                                            .get("main_command") + " errors.");
                        }
                        MonthlyCrate.Errors.add(
                                "The size of the crate is set to be higher than allowed, please set it to be within the allowed range (0-10). Path: "
                                        + crateName + ".Size");
                        MonthlyCrate.CratesLocations.remove(crateLocation.clone().add(-0.2, 0, 0.7));
                        MonthlyCrate.PlayersPlacedCrates.put(p.getUniqueId(), MonthlyCrate.PlayersPlacedCrates.get(p.getUniqueId()) - 1);
                        MonthlyCrate.PlayersOpeningCrate.remove(p);
                        MonthlyCrate.GlobalCratesOpening--;
                        return false;
                    }

                    // Place commands run as the console, with %player%, %player_name% and
                    // {player_name} replaced by the target's name. For example, "give %player%
                    // diamond 1" becomes "give Steve diamond 1" when the target is Steve.
                    List<String> commands = foundCrate.getCommandsOnCratePlace();
                    for (int ii = 0; ii < commands.size(); ii++) {
                        Bukkit.getServer()
                                .dispatchCommand(Bukkit.getConsoleSender(),
                                        commands.get(ii).replaceAll("%player%", p.getName())
                                                .replaceAll("%player_name%", p.getName())
                                                .replaceAll(Pattern.quote("{player_name}"), p.getName()));
                    }
                    // The height comes from Round_How_High in the default config. When it is
                    // anything other than -99, the animation centre is lifted by that value minus
                    // 3. For example, 5.0 gives y+2.0. A value of exactly -99 keeps the centre at
                    // the crate height.
                    double roundHowHigh = -99;
                    roundHowHigh = (double) MonthlyCrate.defaultConfig.get("Round_How_High");
                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    if (roundHowHigh != -99) {
                        // The Round task starts at once and repeats every tick off the main
                        // thread. The helper takes the task id after scheduling.
                        helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                                MonthlyCrate.getInstance(),
                                new RoundAnimation(helper,
                                        crateLocation.clone().add(-0.2, roundHowHigh - 3, 0.7), foundCrate, crateName,
                                        p, chunksLoad, crateLocation, playPackets),
                                0, 1));
                    } else {
                        helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                                MonthlyCrate.getInstance(),
                                new RoundAnimation(helper, crateLocation.clone().add(-0.2, 0, 0.7), foundCrate, crateName, p,
                                        chunksLoad, crateLocation, playPackets),
                                0, 1));
                    }
                } else if (foundCrate.getAnimation().equalsIgnoreCase("Minion")) {

                    // Place commands for Minion and the similar block-based animations are wrapped
                    // in a try. A failing command is swallowed, printed only in debug mode, and
                    // the animation is still scheduled.
                    try {
                        for (String commandsToRunOnStartOfAnimation : foundCrate.getCommandsOnCratePlace()) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                    commandsToRunOnStartOfAnimation.replaceAll("%player%", p.getName())
                                            .replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}",
                                                    p.getName()));
                        }
                    } catch (Exception e) {
                        if (MonthlyCrate.debug) {
                            System.out.println(e);
                        }
                    }

                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    // The Minion animation gets the targeted block, that block's current material,
                    // the NMS handler from NameTagAPI and the player's facing direction. It
                    // repeats every 2 ticks, and its helper is stored in MonthlyCrate.asyncTasks.
                    helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                            MonthlyCrate.getInstance(),
                            new MinionAnimation(helper, crateLocation.getBlock(), p, crateLocation.getBlock().getType(), foundCrate,
                                    NameTagAPI.getNMSHandler(),
                                    MonthlyCrate.getPlayerDirection(p)),
                            0, 2));
                    MonthlyCrate.asyncTasks.add(helper);

                } else if (foundCrate.getAnimation().equalsIgnoreCase("Reveal")) {

                    try {
                        for (String commandsToRunOnStartOfAnimation : foundCrate.getCommandsOnCratePlace()) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                    commandsToRunOnStartOfAnimation.replaceAll("%player%", p.getName())
                                            .replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}",
                                                    p.getName()));
                        }
                    } catch (Exception e) {
                        if (MonthlyCrate.debug) {
                            System.out.println(e);
                        }
                    }
                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    // Reveal takes the same block, material, handler and direction as Minion, runs
                    // every 2 ticks, and is tracked in asyncTasks.
                    helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                            MonthlyCrate.getInstance(),
                            new RevealAnimation(helper, crateLocation.getBlock(), p, crateLocation.getBlock().getType(), foundCrate,
                                    NameTagAPI.getNMSHandler(),
                                    MonthlyCrate.getPlayerDirection(p)),
                            0, 2));
                    MonthlyCrate.asyncTasks.add(helper);

                } else if (foundCrate.getAnimation().equalsIgnoreCase("Split")) {

                    try {
                        for (String commandsToRunOnStartOfAnimation : foundCrate.getCommandsOnCratePlace()) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                    commandsToRunOnStartOfAnimation.replaceAll("%player%", p.getName())
                                            .replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}",
                                                    p.getName()));
                        }
                    } catch (Exception e) {
                        if (MonthlyCrate.debug) {
                            System.out.println(e);
                        }
                    }
                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    // Split takes the same block-based arguments as Minion and Reveal, and its
                    // helper is stored in asyncTasks.
                    helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                            MonthlyCrate.getInstance(),
                            new SplitAnimation(helper, crateLocation.getBlock(), p, crateLocation.getBlock().getType(), foundCrate,
                                    NameTagAPI.getNMSHandler(),
                                    MonthlyCrate.getPlayerDirection(p)),
                            0, 2));
                    MonthlyCrate.asyncTasks.add(helper);

                } else if (foundCrate.getAnimation().equalsIgnoreCase("Breakout")) {
                    try {
                        for (String commandsToRunOnStartOfAnimation : foundCrate.getCommandsOnCratePlace()) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                    commandsToRunOnStartOfAnimation.replaceAll("%player%", p.getName())
                                            .replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}",
                                                    p.getName()));
                        }
                    } catch (Exception e) {
                        if (MonthlyCrate.debug) {
                            System.out.println(e);
                        }
                    }

                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    // Breakout gets the targeted location, the chunk listener set and the packet
                    // flag, not a block and its material. It runs every 2 ticks and is tracked in
                    // asyncTasks.
                    helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                            MonthlyCrate.getInstance(), new BreakoutAnimation(helper, p, crateLocation, chunksLoad, foundCrate, playPackets), 0, 2));
                    MonthlyCrate.asyncTasks.add(helper);

                } else if (foundCrate.getAnimation().equalsIgnoreCase("AirStrike")) {
                    try {
                        for (String commandsToRunOnStartOfAnimation : foundCrate.getCommandsOnCratePlace()) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                    commandsToRunOnStartOfAnimation.replaceAll("%player%", p.getName())
                                            .replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}",
                                                    p.getName()));
                        }
                    } catch (Exception e) {
                        if (MonthlyCrate.debug) {
                            System.out.println(e);
                        }
                    }
                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    // AirStrike uses the block-based constructor shape, runs every 2 ticks, and
                    // its helper goes into asyncTasks.
                    helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                            MonthlyCrate.getInstance(),
                            new AirStrikeAnimation(helper, crateLocation.getBlock(), p, crateLocation.getBlock().getType(), foundCrate,
                                    NameTagAPI.getNMSHandler(),
                                    MonthlyCrate.getPlayerDirection(p)),
                            0, 2));
                    MonthlyCrate.asyncTasks.add(helper);
                } else if (foundCrate.getAnimation().equalsIgnoreCase("MeteorShower")) {
                    try {
                        for (String commandsToRunOnStartOfAnimation : foundCrate.getCommandsOnCratePlace()) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                    commandsToRunOnStartOfAnimation.replaceAll("%player%", p.getName())
                                            .replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}",
                                                    p.getName()));
                        }
                    } catch (Exception e) {
                        if (MonthlyCrate.debug) {
                            System.out.println(e);
                        }
                    }
                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    // MeteorShower follows the same shape: targeted block, its material, NMS
                    // handler and direction, every 2 ticks.
                    helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                            MonthlyCrate.getInstance(),
                            new MeteorShowerAnimation(helper, crateLocation.getBlock(), p, crateLocation.getBlock().getType(),
                                    foundCrate, NameTagAPI.getNMSHandler(),
                                    MonthlyCrate.getPlayerDirection(p)),
                            0, 2));
                    MonthlyCrate.asyncTasks.add(helper);

                } else if (foundCrate.getAnimation().equalsIgnoreCase("YinYang")) {
                    try {
                        for (String commandsToRunOnStartOfAnimation : foundCrate.getCommandsOnCratePlace()) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                    commandsToRunOnStartOfAnimation.replaceAll("%player%", p.getName())
                                            .replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}",
                                                    p.getName()));
                        }
                    } catch (Exception e) {
                        if (MonthlyCrate.debug) {
                            System.out.println(e);
                        }
                    }
                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    // YinYang takes the block, material, handler and direction, and its helper is
                    // stored in asyncTasks.
                    helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                            MonthlyCrate.getInstance(),
                            new YinYangAnimation(helper, crateLocation.getBlock(), p, crateLocation.getBlock().getType(), foundCrate,
                                    NameTagAPI.getNMSHandler(),
                                    MonthlyCrate.getPlayerDirection(p)),
                            0, 2));
                    MonthlyCrate.asyncTasks.add(helper);

                } else if (foundCrate.getAnimation().equalsIgnoreCase("Quick")) {
                    try {
                        for (String commandsToRunOnStartOfAnimation : foundCrate.getCommandsOnCratePlace()) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                    commandsToRunOnStartOfAnimation.replaceAll("%player%", p.getName())
                                            .replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}",
                                                    p.getName()));
                        }
                    } catch (Exception e) {
                        if (MonthlyCrate.debug) {
                            System.out.println(e);
                        }
                    }

                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    // Quick is scheduled like the other block-based animations, every 2 ticks,
                    // with its helper in asyncTasks.
                    helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                            MonthlyCrate.getInstance(),
                            new QuickCrate(helper, crateLocation.getBlock(), p, crateLocation.getBlock().getType(), foundCrate,
                                    NameTagAPI.getNMSHandler(),
                                    MonthlyCrate.getPlayerDirection(p)),
                            0, 2));
                    MonthlyCrate.asyncTasks.add(helper);

                } else if (foundCrate.getAnimation().equalsIgnoreCase("Knight")) {
                    try {
                        for (String commandsToRunOnStartOfAnimation : foundCrate.getCommandsOnCratePlace()) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                    commandsToRunOnStartOfAnimation.replaceAll("%player%", p.getName())
                                            .replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}",
                                                    p.getName()));
                        }
                    } catch (Exception e) {
                        if (MonthlyCrate.debug) {
                            System.out.println(e);
                        }
                    }
                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    // Knight uses the same block-based constructor and 2-tick period, and is
                    // tracked in asyncTasks.
                    helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                            MonthlyCrate.getInstance(),
                            new KnightCrate(helper, crateLocation.getBlock(), p, crateLocation.getBlock().getType(), foundCrate,
                                    NameTagAPI.getNMSHandler(),
                                    MonthlyCrate.getPlayerDirection(p)),
                            0, 2));
                    MonthlyCrate.asyncTasks.add(helper);

                } else if (foundCrate.getAnimation().equalsIgnoreCase("Split")) {
                    try {
                        for (String commandsToRunOnStartOfAnimation : foundCrate.getCommandsOnCratePlace()) {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                    commandsToRunOnStartOfAnimation.replaceAll("%player%", p.getName())
                                            .replaceAll("%player_name%", p.getName()).replaceAll("\\{player_name\\}",
                                                    p.getName()));
                        }
                    } catch (Exception e) {
                        if (MonthlyCrate.debug) {
                            System.out.println(e);
                        }
                    }
                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                            MonthlyCrate.getInstance(),
                            new SplitAnimation(helper, crateLocation.getBlock(), p, crateLocation.getBlock().getType(), foundCrate,
                                    NameTagAPI.getNMSHandler(),
                                    MonthlyCrate.getPlayerDirection(p)),
                            0, 2));
                    MonthlyCrate.asyncTasks.add(helper);

                } else if (foundCrate.getAnimation().equalsIgnoreCase("Round2")) {

                    // Round2 dispatches its place commands without a surrounding try, so an
                    // exception thrown here leaves this branch before the animation is scheduled.
                    for (String command : foundCrate.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                command.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName())
                                        .replaceAll("\\{player_name\\}", p.getName()));
                    }

                    // crateLocation and foundCrate are assigned more than once above, so they are
                    // not effectively final. The anonymous BukkitRunnable below can only capture
                    // effectively final locals, which is why these final copies exist.
                    final Location finalLocation = crateLocation;
                    final Crate finalCrate = foundCrate;

                    // The Round2 task is scheduled from inside an asynchronous runnable. Its
                    // centre is lifted by the crate's own getRoundHowHigh and not by the global
                    // Round_How_High.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            RepeatingTaskHelper helper = new RepeatingTaskHelper();
                            helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                                    MonthlyCrate.getInstance(),
                                    new Round2Animation(helper,
                                            finalLocation.clone().add(-0.2, finalCrate.getRoundHowHigh(), 0.7), finalCrate,
                                            crateName, p, chunksLoad, finalLocation, playPackets),
                                    0, 2));
                            MonthlyCrate.asyncTasks.add(helper);
                        }
                    }.runTaskAsynchronously(MonthlyCrate.getInstance());
                } else if (foundCrate.getAnimation().equalsIgnoreCase("Pyramid")) {

                    // A radius of 0 from the crate counts as missing. The fix-up hint is added to
                    // MonthlyCrate.Errors and a radius of 4 is used. Any other value, such as 6,
                    // is used as configured.
                    int pyramidRadius = 0;
                    if (foundCrate.getPyramidRadius() != 0) {
                        pyramidRadius = foundCrate.getPyramidRadius();
                    } else {
                        MonthlyCrate.Errors.add("Please add a ''Radius: X'' to - " + crateName + ".Radius");
                        pyramidRadius = 4;
                    }

                    // The direction is read once, before the place commands run, and passed to
                    // PyramidAnimation.
                    String playerDirection = MonthlyCrate.getPlayerDirection(p);

                    List<String> commands = foundCrate.getCommandsOnCratePlace();
                    for (int ii = 0; ii < commands.size(); ii++) {
                        Bukkit.getServer()
                                .dispatchCommand(Bukkit.getConsoleSender(),
                                        commands.get(ii).replaceAll("%player%", p.getName())
                                                .replaceAll("%player_name%", p.getName())
                                                .replaceAll(Pattern.quote("{player_name}"), p.getName()));
                    }
                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    helper.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
                            MonthlyCrate.getInstance(),
                            new PyramidAnimation(helper, crateLocation, crateName, p, playerDirection, foundCrate, playPackets),
                            0, 2));

                } else if (foundCrate.getAnimation().equalsIgnoreCase("Display")) {
                    for (String commands : foundCrate.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                commands.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName())
                                        .replaceAll("\\{player_name\\}", p.getName()));
                    }
                    RepeatingTaskHelper helper = new RepeatingTaskHelper();

                    // The display item is centred at (x-0.5, y+0.3, z+0.5), while the registered
                    // offset point (x-0.2, y, z+0.7) is passed as a separate argument. The task
                    // repeats every tick.
                    Location LocationForItem = new Location(crateLocation.getWorld(), crateLocation.getX() - 0.5,
                            crateLocation.getY() + 0.3, crateLocation.getZ() + 0.5);
                    helper.setTaskID(
                            Bukkit.getServer().getScheduler()
                                    .scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(),
                                            new DisplayAnimation(helper, crateLocation.clone(), LocationForItem,
                                                    crateName, p, crateLocation.clone().add(-0.2, 0, 0.7), chunksLoad,
                                                    foundCrate, playPackets), 0, 1));

                } else if (foundCrate.getAnimation().equalsIgnoreCase("Cosmic")) {
                    List<String> commands = foundCrate.getCommandsOnCratePlace();
                    for (int ii = 0; ii < commands.size(); ii++) {
                        Bukkit.getServer()
                                .dispatchCommand(Bukkit.getConsoleSender(),
                                        commands.get(ii).replaceAll("%player%", p.getName())
                                                .replaceAll("%player_name%", p.getName())
                                                .replaceAll(Pattern.quote("{player_name}"), p.getName()));
                    }
                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    // Cosmic starts PreCosmicAnimation with a copy of the targeted location, the
                    // crate name and the shared listener set, repeating every tick.
                    helper.setTaskID(
                            Bukkit.getServer().getScheduler()
                                    .scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(),
                                            new PreCosmicAnimation(helper, p, crateLocation.clone(), crateName,
                                                    chunksLoad, foundCrate, playPackets),
                                            0, 1));

                } else if (foundCrate.getAnimation().equalsIgnoreCase("Contraband")) {
                    List<String> commands = foundCrate.getCommandsOnCratePlace();
                    for (int ii = 0; ii < commands.size(); ii++) {
                        Bukkit.getServer()
                                .dispatchCommand(Bukkit.getConsoleSender(),
                                        commands.get(ii).replaceAll("%player%", p.getName())
                                                .replaceAll("%player_name%", p.getName())
                                                .replaceAll(Pattern.quote("{player_name}"), p.getName()));
                    }
                    RepeatingTaskHelper helper = new RepeatingTaskHelper();
                    // Contraband receives the targeted block, an empty crate name and the plugin
                    // instance, and runs every tick.
                    helper.setTaskID(
                            Bukkit.getServer().getScheduler()
                                    .scheduleAsyncRepeatingTask(MonthlyCrate.getInstance(),
                                            new ContrabandAnimation(helper, crateLocation.getBlock(), foundCrate, "", p, instance,
                                                    playPackets),
                                            0, 1));

                } else if (foundCrate.getAnimation().equalsIgnoreCase("NoAnimation")) {
                    for (String commands : foundCrate.getCommandsOnCratePlace()) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                commands.replaceAll("%player%", p.getName()).replaceAll("%player_name%", p.getName())
                                        .replaceAll("\\{player_name\\}", p.getName()));
                    }
                    new NoAnimation(foundCrate, p);
                }
            } else {
                // instantly open the crate
                MonthlyCrate.openCrate(null, p, crateName, true);
            }
        } else {
            // For the console the failure goes through System.out, so the colour codes in the text
            // are printed as written.
            if (!(cs instanceof Player)) {
                System.out.println(" &cFailed to open the crate for " + args[1] + ", couldn't find the player!");
            } else {
                Common.tell(cs, " &cFailed to open the crate for " + args[1] + ", couldn't find the player!");
            }
            return true;
        }
    }
} else if (args[0].equalsIgnoreCase("set")) {
    if (cs instanceof Player) {
        if (!(cs.isOp() || cs.hasPermission("AC.Set"))) {
            Common.tell(cs, "&cSorry, You Don't Have The Correct Permissions to use This Command.");
            return true;
        }
    }
    // The console has no block to look at, so it is shown the usage.
    if (args.length < 2 || !(cs instanceof Player)) {
        Common.tell(cs,
                " &e/" + mainCommand + " set &6<CrateName> &7- &fSets the block you are looking at as the specified crate.");
        return true;
    }
    if (!MonthlyCrate.CrateNames.contains(args[1])) {
        Common.tell(cs, "&cThere is no crate with that name (Crate names are key sensitive).");
        return true;
    } else {
        Player p = (Player) cs;
        Location location = null;
        // Before 1.13 R2 the targeted block is found with getTargetBlock within 5 blocks. Newer
        // servers use getTargetBlockExact within 50 blocks, falling back to the 5-block search
        // when it finds nothing and getLocation throws.
        if (!MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R2)) {
            location = p.getTargetBlock((Set<Material>) null, 5).getLocation();
        } else {
            try {
                location = p.getTargetBlockExact(50).getLocation();
            } catch (Exception e) {
                location = p.getTargetBlock((Set<Material>) null, 5).getLocation();
            }
        }

        if (location == null) {
            Common.tell(p, "&cCrate not found");
            return true;
        }

        // Before this block is assigned, any crate already placed at the same block is
        // removed from the saved list, from its placed locations and from nearby players'
        // holograms. This lets setting a block again replace the previous crate.
        for (String existingCrateName : MonthlyCrate.CrateNames) {
            Crate existingCrate = MonthlyCrate.getCratesHandler().getCrate(existingCrateName);
            // The loop runs over a copy because the body calls locs.remove on the crate's own
            // list. Iterating the live list while removing from it would throw
            // ConcurrentModificationException.
            for (Location placedLocation : new ArrayList<Location>(existingCrate.getPlacedLocations())) {
                // Worlds are compared by reference and coordinates by exact equality. A block
                // location such as (10.0, 64.0, -3.0) matches only a placed location with the same
                // three values.
                if (placedLocation.getWorld() == location.getWorld() && placedLocation.getX() == location.getX()
                        && placedLocation.getY() == location.getY()
                        && placedLocation.getZ() == location.getZ()) {
                    // remove from data file
                    List<String> locations = new ArrayList<String>(
                            MonthlyCrate.LocationConfig.getStringList("locations"));
                    locations.remove(MonthlyCrate.getLocationHandler().getLocationInfo("world="
                            + location.getWorld().getName() + ",x=" + location.getX() + ",y=" + location.getY() + ",z="
                            + location.getZ()).getFullPath());

                    MonthlyCrate.LocationConfig.set("locations", locations);
                    // The save and the reload from file run off the main thread, after the new
                    // list has been set in memory.
                    new BukkitRunnable() {
                        public void run() {
                            MonthlyCrate.LocationConfig.save();
                            MonthlyCrate.LocationConfig.loadFile();
                        }
                    }.runTaskAsynchronously(MonthlyCrate.getInstance());
                    List<Location> locs = existingCrate.getPlacedLocations();
                    if (locs != null && !locs.isEmpty()) {
                        if (locs.contains(location)) {
                            for (Player player : Bukkit.getOnlinePlayers()) {
                                // Players in other worlds are skipped, because Bukkit's
                                // Location.distance throws when the two locations are in different
                                // worlds.
                                if (location.getWorld() != player.getWorld()) {
                                    continue;
                                }
                                // Destroy packets for this player's holograms at the block go only
                                // to players within 100 blocks. removeHologramLoc below then runs
                                // for every player in the same world.
                                if (location.distance(player.getLocation()) < 100.0) {
                                    for (PacketHologram hologram : existingCrate.getHolograms(player.getUniqueId(), location)) {
                                        existingCrate.getHandler().sendPacket(player, hologram.getDestroyPacket());
                                    }
                                }
                                existingCrate.removeHologramLoc(player.getUniqueId(), location);
                            }
                            locs.remove(location);
                        }
                    }
                }
            }
        }
        // The facing direction comes from Common.getPlayerDirection and is stored in the location
        // string, which remove later matches as SOUTH, NORTH, EAST or WEST.
        String direction = Common.getPlayerDirection((Player) cs);

        // Builds the saved entry. Standing at block (10, 64, -3) in a world named "world", facing
        // north, for crate Vote, gives
        // "world=world,x=10.0,y=64.0,z=-3.0,crate=Vote,direction=NORTH". The coordinates print
        // with ".0" because getX returns a double.
        List<String> locationList = MonthlyCrate.LocationConfig.getStringList("locations");
        String locationString = "";
        locationString += "world=" + location.getWorld().getName();
        locationString += ",x=" + location.getX();
        locationString += ",y=" + location.getY();
        locationString += ",z=" + location.getZ();
        locationString += ",crate=" + args[1];
        locationString += ",direction=" + direction;

        // check if there are already the same locations set to avoid duplicates
        if (locationList.contains(locationString)) {
            locationList.remove(locationString);
        }

        locationList.add(locationString);
        MonthlyCrate.LocationConfig.set("locations", locationList);
        // This save runs on the calling thread, unlike the asynchronous save in the removal loop
        // above.
        MonthlyCrate.LocationConfig.save();
        String crateName = args[1];
        Crate crate = MonthlyCrate.getCratesHandler().getCrate(crateName);

        try {
            // The block joins the crate's placed locations. On 1.13 R1 and newer, its chunk is
            // kept force-loaded.
            crate.getPlacedLocations().add(location);
            if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R1)) {
                location.getChunk().setForceLoaded(true);
            }
            // The same string that was saved is parsed into a LocationConfigInfo and registered
            // with the location handler, which the set and remove branches query by prefix.
            MonthlyCrate.getLocationHandler().addLocation(new LocationConfigInfo(locationString));
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (location.getWorld() != player.getWorld()) {
                    continue;
                }

                if (location.distance(player.getLocation()) < 100.0) {
                    // For each player within 100 blocks, the hologram's key count is read from the
                    // sender's PlayerData for this crate, defaulting to 0. Lines are built 1.75
                    // blocks above the block and reversed before they are stored for that player.
                    int keyCount = 0;
                    // Update the hologram
                    PlayerData pd = PlayerData.get(MonthlyCrate.getInstance(), ((Player) cs).getUniqueId());
                    if (pd.getKeyData().containsKey(crateName)) {
                        keyCount = pd.getKeyData().get(crateName);
                    }
                    List<PacketHologram> hologramLines = MonthlyCrate.CustomHolograms(location.clone().add(0, 1.75, 0), player,
                            crateName, keyCount, handler); // custom hologram placements and backgrounds
                    Collections.reverse(hologramLines);
                    crate.setHolograms(player.getUniqueId(), hologramLines, location);
                }
            }
        } catch (Exception e) {
            Common.tell(cs, "&d&l [AC] &cThis block was saved as a " + crateName + " crate, but setting it up failed: " + e);
            return true;
        }
        // For crates shown as an NPC or a MOB, the block is set to air and the crate's dynamic
        // placeholder is placed at the location.
        if (!crate.getDisplayType().isEmpty() && (crate.getDisplayType().equalsIgnoreCase("NPC")
                || crate.getDisplayType().equalsIgnoreCase("MOB"))) {
            location.getBlock().setType(Material.AIR);
            crate.getDynamicCratePlaceholder().place(location);
        }

        Common.tell(cs, "&d&l [AC] &fYou have successfully set this block to be a " + crateName + " crate!");

        return true;
    }

} else if (args[0].equalsIgnoreCase("addreward")) {
    if (cs instanceof Player) {
        if (!(cs.isOp() || cs.hasPermission("AC.Set"))) {
            Common.tell(cs, "&cSorry, You Don't Have The Correct Permissions to use This Command.");
            return true;
        }
    }
    // The console has no hand to hold the item in, so it is shown the usage.
    if (args.length < 2 || !(cs instanceof Player)) {
        Common.tell(cs,
                " &e/" + mainCommand
                        + " addreward &6<CrateName> &7- &fAdds the item you are holding in your hand as a reward to the specified crate.");
        return true;
    }
    if (!MonthlyCrate.CrateNames.contains(args[1])) {
        Common.tell(cs, "&cThere is no crate with that name (Crate names are key sensitive).");
        return true;
    } else {
        Player p = (Player) cs;
        Crate crate = MonthlyCrate.getCratesHandler().getCrate(args[1]);
        // From 1.9 R1 the main-hand item is read. Older servers use getItemInHand. A null or air
        // item is refused.
        ItemStack hand = MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1) ? p.getInventory().getItemInMainHand()
                : p.getItemInHand();
        if (hand == null || hand.getType().equals(Material.AIR)) {
            Common.tell(p,
                    "&cNo item found to be added as a reward. Make sure you are holding the item in your main hand.");
            return true;
        }
        // Utils.getNameFor picks the key under "Prizes." for the new reward in the crate's config.
        String id = Utils.getNameFor(hand, crate);

        // The reward starts with chance 10.0, no commands and the held item's data, and is set to
        // give the configured item. It is written to the crate file and added to the low rewards
        // before the whole plugin reloads.
        Reward r = new Reward(MonthlyCrate.getInstance(), crate.getConfig(), "Prizes." + id, true);
        r.setChance(10.0);
        r.setCommands(new ArrayList<String>());
        r.getSaveableItemBuilder().updateFromItem(hand);
        r.setGiveConfiguratedItem(true);
        r.writeToFile();

        crate.getLowRewards().add(r);
        Common.tell(p, "&aAdded! Remember to update the commands and chance for the reward");
        Common.tell(p, "&aReloading the plugin!");
        MonthlyCrate.getInstance().reload();
        Common.tell(p, "&aReloaded.");
    }
} else if (args[0].equalsIgnoreCase("remove")) {
    if (cs instanceof Player) {
        if (!(cs.isOp() || cs.hasPermission("AC.Remove"))) {
            Common.tell(cs, "&cSorry, You Don't Have The Correct Permissions to use This Command.");
            return true;
        }
    }

    // The console has no block to look at, so it is shown the usage.
    if (!(cs instanceof Player)) {
        Common.tell(cs, " &e/" + mainCommand + " remove &7- &fRemoves the crate at the block you are looking at.");
        return true;
    }
    List<String> crateNames = MonthlyCrate.CrateNames;
    Player p = (Player) cs;
    Location location = null;

    // Before 1.13 R1 the 5-block getTargetBlock is tried first, with getTargetBlockExact(50) as
    // the fallback. Newer servers try the 50-block exact search first and fall back to the 5-block
    // search.
    if (!MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R1)) {
        try {
            location = p.getTargetBlock((Set<Material>) null, 5).getLocation();
        } catch (Exception e) {
            location = p.getTargetBlockExact(50).getLocation();
        }

    } else {
        try {
            location = p.getTargetBlockExact(50).getLocation();

        } catch (Exception e) {
            location = p.getTargetBlock((Set<Material>) null, 5).getLocation();
        }
    }

    if (location == null) {
        Common.tell(p, "&cCrate not found");
        return true;
    }

    List<String> locations = MonthlyCrate.LocationConfig.getStringList("locations");
    boolean found = false;
    String cratename = "";
    String locationPrefix = "";

    // For each crate name, the prefix is rebuilt and the four facings are tried in the order
    // SOUTH, NORTH, EAST, WEST. Only the first facing found is removed for that name. For example,
    // "world=world,x=10.0,y=64.0,z=-3.0,crate=Vote" plus ",direction=NORTH" matches an entry
    // written by set. If several names match, cratename keeps the last one.
    for (String candidateName : crateNames) {

        locationPrefix = "world=" + location.getWorld().getName();
        locationPrefix += ",x=" + location.getX();
        locationPrefix += ",y=" + location.getY();
        locationPrefix += ",z=" + location.getZ();
        locationPrefix += ",crate=" + candidateName;

        if (locations.contains(locationPrefix + ",direction=SOUTH")) {

            found = true;

            locations.remove(locationPrefix + ",direction=SOUTH");
            cratename = candidateName;
        } else if (locations.contains(locationPrefix + ",direction=NORTH")) {

            found = true;
            locations.remove(locationPrefix + ",direction=NORTH");
            cratename = candidateName;

        } else if (locations.contains(locationPrefix + ",direction=EAST")) {

            found = true;
            locations.remove(locationPrefix + ",direction=EAST");
            cratename = candidateName;
        } else if (locations.contains(locationPrefix + ",direction=WEST")) {

            found = true;
            locations.remove(locationPrefix + ",direction=WEST");
            cratename = candidateName;
        }

    }
    // Nothing is saved or changed when no entry matched.
    if (!(found)) {
        Common.tell(p, "&cCrate was not removed, couldn't find the crate");
        return true;
    }

    // The shortened list is saved before the in-memory state of the crate is cleared.
    MonthlyCrate.LocationConfig.set("locations", locations);

    MonthlyCrate.LocationConfig.save();
    Common.tell(cs, "&d&l [AC] &fCrate has been successfully removed!");
    // Per-location entries in the crate's block data, old data and chest material maps are dropped
    // for this block.
    Crate crate = MonthlyCrate.getCratesHandler().getCrate(cratename);
    crate.getBlockData().remove(location);
    crate.getOldData().remove(location);

    crate.getChestMaterial().remove(location);

    List<Location> locs = crate.getPlacedLocations();

    // Cleanup of holograms and the location handler runs only when the crate has placed locations
    // that include this block.
    if (locs != null && !locs.isEmpty()) {
        if (locs.contains(location)) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (location.getWorld() != player.getWorld()) {
                    continue;
                }

                // Each player in the same world gets destroy packets for the holograms at this
                // block, and the block is then removed from that player's hologram map.
                crate.getHolograms(player.getUniqueId(), location).forEach(hologram -> {
                    crate.getHandler().sendPacket(player, hologram.getDestroyPacket());
                });
                crate.removeHologramLoc(player.getUniqueId(), location);

                // Reward preview drops are removed for each player in the world. Cached destroy
                // packets are sent when they exist. Otherwise they are built from the dropped
                // item, stored under this location, and then sent.
                if (crate.getRewardPreviewItem() != null && crate.getRewardPreviewItem().getDroppedItemsDestroyPackets() != null) {
                    if (crate.getRewardPreviewItem().getDroppedItemsDestroyPackets().containsKey(location)
                            && !crate.getRewardPreviewItem().getDroppedItemsDestroyPackets().get(location).isEmpty()
                            && player != null) {
                        crate.getRewardPreviewItem().getDroppedItemsDestroyPackets().get(location)
                                .forEach(destroyItemPacket -> {
                                    handler.sendPacket(player, destroyItemPacket);
                                });
                    } else if (crate.getRewardPreviewItem().getDroppedItems() != null && crate.getRewardPreviewItem().getDroppedItems().get(location) != null) {
                        crate.getRewardPreviewItem().getDroppedItemsDestroyPackets().put(location, Arrays
                                .asList(handler.getItemDestroyPacket(crate.getRewardPreviewItem().getDroppedItems().get(location))));
                        crate.getRewardPreviewItem().getDroppedItemsDestroyPackets().get(location)
                                .forEach(destroyItemPacket -> {
                                    handler.sendPacket(player, destroyItemPacket);
                                });
                    }
                }
            }
            locs.remove(location);
        }

        // remove the location from the location handler
        MonthlyCrate.getLocationHandler().removeLocation(MonthlyCrate.getLocationHandler().getLocationInfo("world="
                + location.getWorld().getName() + ",x=" + location.getX() + ",y=" + location.getY() + ",z="
                + location.getZ()));
    }
    return true;
} else if (args[0].equalsIgnoreCase("rewards")) {
    if (cs instanceof Player) {
        if (!(cs.isOp() || cs.hasPermission("AC.Rewards"))) {
            Common.tell(cs, "&cSorry, You Don't Have The Correct Permissions to use This Command.");
            return true;
        }
    }
    if (args.length < 2) {
        Common.tell(cs,
                " &e/" + mainCommand + " rewards &6<CrateName> &7- &fPreview the possible crate rewards.");
        Common.tell(cs,
                " &e/" + mainCommand + " rewards &6<PlayerName> <CrateName> &7- &fOpen the crate's possible rewards preview for a player.");
        return true;
    }

    // With two arguments, the second is the crate name and is checked first. The console then gets
    // the two-name usage, because it cannot view a menu.
    if (args.length < 3 && !MonthlyCrate.CrateNames.contains(args[1])) {
        Common.tell(cs, "&cThere is no crate with that name (Crate names are key sensitive).");
        return true;
    }

    if (args.length < 3 && !(cs instanceof Player)) {
        Common.tell(cs,
                " &e/" + mainCommand + " rewards &6<PlayerName> <CrateName> &7- &fOpen the crate's possible rewards preview for a player.");
        return true;
    }

    // The crate index depends on the argument count. For ["rewards","Vote"] it is 1, and for
    // ["rewards","Steve","Vote"] it is 2.
    if (!MonthlyCrate.CrateNames.contains(args[args.length == 2 ? 1 : 2])) {
        Common.tell(cs, "&cThere is no crate with that name (Crate names are key sensitive).");
        return true;
    }

    Player target;
    if (args.length > 2) {

        if (Bukkit.getPlayer(args[1]) != null && Bukkit.getPlayer(args[1]).isOnline()) {
            target = Bukkit.getPlayer(args[1]);
        } else {
            Common.tell(cs,
                    "&e&l [AC] &cFailed to open the preview menu for " + args[1] + ", couldn't find the player!");
            return true;
        }
    } else {
        target = (Player) cs;
    }

    Crate crate = MonthlyCrate.getCratesHandler().getCrate(args[args.length == 2 ? 1 : 2]);
    if (crate == null) {
        return true;
    }

    PlayerData pd = PlayerData.get(MonthlyCrate.getInstance(), target.getUniqueId());
    // The preview opens only when the target is not already in an open menu and the crate has
    // reward preview enabled. Otherwise nothing is sent.
    if (!pd.isInOpenMenu() && crate.isRewardPreviewEnabled()) {
        crate.getDisplayer().openFor(target);
    }

} else if (args[0].equalsIgnoreCase("key") && args.length < 2) {
    Common.tell(cs, " &e/" + mainCommand + " key give &6<player> &6<keyName> &2<amount> &7- &fGives a Player the Specified Key.");
    return true;
} else if (args[0].equalsIgnoreCase("key") && args[1].equalsIgnoreCase("give")) {
    if (cs instanceof Player) {

        if (!(cs.isOp() || cs.hasPermission("AC.Give"))) {

            Common.tell(cs, "&cSorry, You Don't Have The Correct Permissions to use This Command.");
            return true;
        }
        if (!(boolean) MonthlyCrate.defaultConfig.get("PhysicalKeys_Enabled")) {
            Common.tell(cs,
                    "&cSorry, physical keys are disabled in config.yml. If you feel like this is a mistake, change the PhysicalKeys_Enabled value to true.");
            return true;
        }
    }
    if (args.length < 4) {
        if (!(cs instanceof Player)) {
            if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                        mainCommand));
            } else {
                System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                        + " for more information!");
            }
        } else if (instance.getMessages().get("Incorrect_Arguments") != null
                && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
            Common.tell(cs, instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
        } else {
            Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                    + " &cfor more information!");
        }
        return true;
    }

    Player target = null;
    try {
        target = Bukkit.getPlayer(args[2]);
        if (target == null) {
            // player is not online or does not exist
            Common.tell(cs, "&e&l [AC] &cFailed to give the key, make sure the player is online!");
            return true;
        }
    } catch (Exception e) {
        System.out.println(e);
    }
    int amount = 1;
    // The amount is the fifth argument. With exactly four arguments, reading args[4] throws, and
    // the empty catch leaves 1. Unlike the crate gives, no upper bound is applied.
    if (args.length > 3) { // launch command /AC Key Give username crate 1
        try {
            if (Utils.isStringInt(args[4])) {
                amount = Integer.parseInt(args[4]);
            }
        } catch (Exception e) {

        }
    }
    try {
        // The key name must exactly match a crate name, and that crate needs a key builder.
        if (MonthlyCrate.CrateNames.contains(args[3])) {
            Crate crate = MonthlyCrate.getCratesHandler().getCrate(args[3]);
            if (crate.getKeyBuilder() == null) {
                Common.tell(cs, "&d&l [AC] &cCrate key not found. Please make sure you have it configurated in the crates config file");
                return true;
            }
            // The builder's item is cloned, so setAmount changes only this copy and not the
            // template item.
            ItemStack itemStack = crate.getKeyBuilder().getItem().clone();
            itemStack.setAmount(amount);
            // The return value is the number of keys that did not fit. With
            // Give_As_Virtualkey_If_Inventory_Full, that count is re-issued as "<main> virtualkey
            // give <player> <crate> <leftover>" from the console. For example, 10 keys with 3 not
            // fitting adds 3 to the virtual balance. A leftover of 0 reaches virtualkey give,
            // which returns without a change when the amount is 0 or less.
            int leftover = Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack, true, true);
            Common.tell(cs, "&e&l [AC] &eGiven " + amount + " key(s) to " + target.getName() + "!");
            boolean giveAsVirtualKeyIfFull = (boolean) MonthlyCrate.defaultConfig.get("Give_As_Virtualkey_If_Inventory_Full");
            if (instance.getMessages().get("Player_Gets_Key_Message") != null
                    && !instance.getMessages().get("Player_Gets_Key_Message").equals("")) {
                Common.tell(target,
                        instance.getMessages().get("Player_Gets_Key_Message")
                                .replaceAll("%key_name%", crate.getKeyBuilder().getDisplayName())
                                .replaceAll("%amount_given%", Integer.toString(amount))
                                .replaceAll("%crate_name%", crate.getName())
                                .replaceAll("%amount_given%", Integer.toString(amount)));
            }
            if (giveAsVirtualKeyIfFull) {
                // give virtual keys if they exist.
                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), mainCommand + " virtualkey give "
                        + target.getName() + " " + crate.getName() + " " + leftover);
            }
        } else {
            cs.sendMessage(Common.colorize("&d&l [AC] &cThat is not a valid key name! Do &e/" + mainCommand + " &clist and try again."));
            return true;
        }
    } catch (Exception e) {
    }
} else if (args[0].equalsIgnoreCase("key") && args[1].equalsIgnoreCase("giveall")) {
    if (cs instanceof Player) {

        if (!(cs.isOp() || cs.hasPermission("AC.Give"))) {

            Common.tell(cs, "&cSorry, You Don't Have The Correct Permissions to use This Command.");
            return true;
        }
        if (!(boolean) MonthlyCrate.defaultConfig.get("PhysicalKeys_Enabled")) {
            Common.tell(cs,
                    "&cSorry, physical keys are disabled in config.yml. If you feel like this is a mistake, change the PhysicalKeys_Enabled value to true.");
            return true;
        }
    }
    if (args.length < 3) {
        if (!(cs instanceof Player)) {
            if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                        mainCommand));
            } else {
                System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                        + " for more information!");
            }
        } else if (instance.getMessages().get("Incorrect_Arguments") != null
                && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
            Common.tell(cs, instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
        } else {
            Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                    + " &cfor more information!");
        }
        return true;
    }
    int amount = 1;
    if (args.length > 3) {
        try {
            if (Utils.isStringInt(args[3])) {
                amount = Integer.parseInt(args[3]);
            }
        } catch (Exception e) {

        }
    }
    try {
        if (MonthlyCrate.CrateNames.contains(args[2])) {
            Crate crate = MonthlyCrate.getCratesHandler().getCrate(args[2]);
            if (crate.getKeyBuilder() == null) {
                Common.tell(cs, "&d&l [AC] &cCrate key not found. Please make sure you have it configurated in the crates config file");
                return true;
            }
            ItemStack itemStack = crate.getKeyBuilder().getItem().clone();
            itemStack.setAmount(amount);
            for (Player target : Bukkit.getServer().getOnlinePlayers()) {
                // The stack's amount is copied back into amount at the start of each player. The
                // leftover subtraction below therefore affects only that player's message.
                amount = itemStack.getAmount();

                if (!(boolean) MonthlyCrate.defaultConfig.get("alts_get_giveall")) {

                    if (MonthlyCrate.ips.contains(target.getAddress().getAddress() + "")) {
                        //They're an alt now!
                        if (instance.getMessages().get("alt_message") != null
                                && !instance.getMessages().get("alt_message").equals("")) {
                            Common.tell(target, instance.getMessages().get("alt_message"));
                        }
                        continue;
                    }

                    // The address is recorded before the key is given, following the same
                    // one-per-address rule as the crate giveall.
                    MonthlyCrate.ips.add(target.getAddress().getAddress() + "");

                    // give them the key
                    int leftover = Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack, true, true);
                    boolean giveAsVirtualKeyIfFull = (boolean) MonthlyCrate.defaultConfig.get("Give_As_Virtualkey_If_Inventory_Full");
                    if (giveAsVirtualKeyIfFull) {
                        // With the virtual fallback on, the message reports the keys that fit. For
                        // 10 keys with 4 left over it says 6, and the other 4 are re-issued as
                        // virtual keys.
                        amount = amount - leftover;
                    }
                    if (instance.getMessages().get("Player_Gets_Key_Message") != null
                            && !instance.getMessages().get("Player_Gets_Key_Message").equals("")) {
                        Common.tell(target, instance.getMessages().get("Player_Gets_Key_Message")
                                .replaceAll("%key_name%", crate.getKeyBuilder().getDisplayName())
                                .replaceAll("%amount_given%", Integer.toString(amount))
                                .replaceAll("%crate_name%", crate.getName())
                                .replaceAll("%amount_given%", Integer.toString(amount)));
                    }
                    if (giveAsVirtualKeyIfFull) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                mainCommand + " virtualkey give " + target.getName() + " " + crate.getName() + " " + leftover);
                    }

                } else {
                    int leftover = Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack, true, true);
                    boolean giveAsVirtualKeyIfFull = (boolean) MonthlyCrate.defaultConfig.get("Give_As_Virtualkey_If_Inventory_Full");

                    if (giveAsVirtualKeyIfFull) {
                        amount = amount - leftover;
                    }
                    if (instance.getMessages().get("Player_Gets_Key_Message") != null
                            && !instance.getMessages().get("Player_Gets_Key_Message").equals("")) {
                        Common.tell(target, instance.getMessages().get("Player_Gets_Key_Message")
                                .replaceAll("%key_name%", crate.getKeyBuilder().getDisplayName())
                                .replaceAll("%amount_given%", Integer.toString(amount))
                                .replaceAll("%crate_name%", crate.getName())
                                .replaceAll("%amount_given%", Integer.toString(amount)));
                    }
                    if (giveAsVirtualKeyIfFull) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
                                mainCommand + " virtualkey give " + target.getName() + " " + crate.getName() + " " + leftover);
                    }
                }
            }
            MonthlyCrate.ips.clear();
            return true;
        } else {
            cs.sendMessage(Common.colorize("&d&l [AC] &cThat is not a valid key name! Do &e/" + mainCommand + " &clist and try again."));
            return true;
        }
    } catch (Exception e) {
    }
} else if (args[0].equalsIgnoreCase("giveall")) {
    //ac giveall CrateName amount
    if (!(cs.isOp() || cs.hasPermission("AC.GiveAll")) || (cs.hasPermission("AC.GiveAll"))) {

        if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
            Common.tell(cs, instance.getMessages().get("No_Permission"));
        }
        return true;
    } else {
        int AmountOfCrates = 1;
        String crateName = "";
        if (args.length < 2) {
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                            mainCommand));
                } else {
                    System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                            + " for more information!");
                }
            } else if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                Common.tell(cs,
                        instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
            } else {
                Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                        + " &cfor more information!");
            }
            return true;
        }
        try {
            if (MonthlyCrate.isStringInt(args[2])) {
                AmountOfCrates = Integer.parseInt(args[2]);
            }
        } catch (Exception e) {
        }
        if (AmountOfCrates > 2304) {
            AmountOfCrates = 2304;
        }
        try {
            if (!MonthlyCrate.containsCrate(args[1])) {

                if (!(cs instanceof Player)) {
                    System.out.println(
                            "[AC] That is not a valid crate name! Do /" + mainCommand + " list and try again.");
                } else {
                    Common.tell(cs, "&d&l [AC] &cThat is not a valid crate name! Do &d/" + mainCommand
                            + " &clist and try again.");
                }
                return true;
            }
            crateName = args[1];
        } catch (Exception e) {
        }

        for (Player target : Bukkit.getServer().getOnlinePlayers()) {

            if (!(boolean) MonthlyCrate.defaultConfig.get("alts_get_giveall")) {

                if (MonthlyCrate.ips.contains(target.getAddress().getAddress() + "")) {
                    //They're an alt now!
                    if (instance.getMessages().get("alt_message") != null
                            && !instance.getMessages().get("alt_message").equals("")) {
                        Common.tell(target, instance.getMessages().get("alt_message"));
                    }
                    continue;
                }

                if (MonthlyCrate.giveCrate(crateName, target) == null) {
                    if (!(cs instanceof Player)) {
                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors.");
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe crate is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }
                    return true;
                }
                // A load error is recorded under "Crates." and the name, a Round Size refused on
                // opening under the bare name.
                if (MonthlyCrate.ErrorsOnCrates.contains("Crates." + args[1]) || MonthlyCrate.ErrorsOnCrates.contains(args[1])) {
                    if (!(cs instanceof Player)) {
                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors.");
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe crate is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }
                    return true;
                }
                MonthlyCrate.ips.add(target.getAddress().getAddress() + "");

                // give them the crate
                ItemStack itemStack = MonthlyCrate.giveCrate(args[1], target);
                itemStack.setAmount(AmountOfCrates);
                Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);

                // player got mcrate message

                if (instance.getMessages().get("Player_Gets_MCrate_Message") != null && !instance.getMessages()
                        .get("Player_Gets_MCrate_Message").equals("")) {

                    Common.tell(target, instance.getMessages().get("Player_Gets_MCrate_Message")
                            .replaceAll("%crate_name%", MonthlyCrate.giveCrate(args[1], target).getItemMeta().getDisplayName())
                            .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                }
            } else {
                if (MonthlyCrate.giveCrate(crateName, target) == null) {
                    if (!(cs instanceof Player)) {
                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors.");
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe crate is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }
                    return true;
                }
                if (MonthlyCrate.ErrorsOnCrates.contains("Crates." + args[1]) || MonthlyCrate.ErrorsOnCrates.contains(args[1])) {
                    if (!(cs instanceof Player)) {
                        System.out.println("[AC] The crate is not configured properly, please do /" + mainCommand
                                + " errors.");
                    } else {
                        Common.tell(cs,
                                "&d&l [AC] &cThe crate is not configured properly, please do /" + mainCommand
                                        + " errors.");
                    }
                    return true;
                }

                // give them the crate
                ItemStack itemStack = MonthlyCrate.giveCrate(args[1], target);
                itemStack.setAmount(AmountOfCrates);
                Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack);
                // player got mcrate message
                if (instance.getMessages().get("Player_Gets_MCrate_Message") != null && !instance.getMessages()
                        .get("Player_Gets_MCrate_Message").equals("")) {

                    Common.tell(target, instance.getMessages().get("Player_Gets_MCrate_Message")
                            .replaceAll("%crate_name%", MonthlyCrate.giveCrate(args[1], target).getItemMeta().getDisplayName())
                            .replaceAll("%amount_given%", Integer.toString(AmountOfCrates)));
                }
            }
        }
        MonthlyCrate.ips.clear();
    }
} else if (args[0].equalsIgnoreCase("virtualkey")) {

    if (!(boolean) MonthlyCrate.defaultConfig.get("VirtualKeys_Enabled")) {
        if (cs.isOp() || cs.hasPermission("AC.Give")) {
            Common.tell(cs, "&cThis feature is disabled in config.yml");
        }
        return true;
    }
    // Without an action, everyone sees the gift usage. Ops and AC.Give holders also see the give
    // and set lines.
    if (args.length < 2) {
        Common.tell(cs,
                " &e/" + mainCommand
                        + " virtualkey gift &6<player> <keyName> &2<amount> &7- &fGifts Player a key from your virtual key balance.");
        if (cs.isOp() || cs.hasPermission("AC.Give")) {
            Common.tell(cs,
                    " &e/" + mainCommand
                            + " virtualkey give &6<player> <keyName> &2<amount> &7- &fGives Player the specified key.");
            Common.tell(cs,
                    " &e/" + mainCommand
                            + " virtualkey set &6<player> <keyName> &2<amount> &7- &fSets the Players virtual key balance to the given amount.");
        }
        return true;
    }
    // Withdraw turns the sender's own virtual keys into physical ones: "virtualkey withdraw
    // <crate> [amount]". Players need op or AC.Withdraw.
    if (args[1].equalsIgnoreCase("withdraw")) {
        if (cs instanceof Player) {
            if (!(cs.isOp() || cs.hasPermission("AC.Withdraw"))) {
                Common.tell(cs, "&cSorry, You Don't Have The Correct Permissions to use This Command.");
                return true;
            }
        }
        if (args.length < 3) {
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                            mainCommand));
                } else {
                    System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                            + " for more information!");
                }
            } else if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                Common.tell(cs,
                        instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
            } else {
                Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                        + " &cfor more information!");
            }
            return true;
        }

        Player target = null;
        // A console call ends here with no message, since there is no balance to withdraw from.
        if ((cs instanceof Player)) {
            target = (Player) cs;
        } else {
            return true;
        }
        int amount = 1;
        if (args.length > 3) { // launch command /AC VirtualKey Withdraw Crate 1
            try {
                if (Utils.isStringInt(args[3])) {
                    amount = Integer.parseInt(args[3]);
                }
            } catch (Exception e) {

            }
        }
        // Amounts of 0 or less are refused before any balance is read. A non-numeric amount leaves
        // 1.
        if (amount <= 0) {
            Common.tell(cs, "&e&l [AC] &cPlease enter a valid number to gift!");
            return true;
        }

        if (MonthlyCrate.CrateNames.contains(args[2])) {
            Crate crate = MonthlyCrate.getCratesHandler().getCrate(args[2]);
            if (crate.getKeyBuilder() == null) {
                Common.tell(cs, "&e&l [AC] &cThe crate is not configured properly, please do /" + mainCommand + " errors.");
                return true;
            }

            if ((cs instanceof Player)) {
                Player us = (Player) cs;
                int balance = 0;
                PlayerData pd = PlayerData.get(MonthlyCrate.getInstance(), us.getUniqueId());
                if (pd.getKeyData().containsKey(args[2])) {
                    balance = pd.getKeyAmount(args[2]);
                }

                // The withdrawal must not exceed the balance. With a balance of 8, withdrawing 5
                // leaves 3, and withdrawing 9 is refused without any change.
                if (amount > balance) {
                    Common.tell(cs, "&e&l [AC] &cYou don't have enough keys to withdraw.");
                    return true;
                }
                // The balance drops before the physical keys are added. When some do not fit and
                // the virtual fallback is on, the leftover is re-issued through the console
                // virtualkey give. Withdrawing 5 with 2 not fitting ends with a balance of 5, and
                // the message reports 3.
                pd.setKeyAmount(args[2], balance - amount);
                ItemStack itemStack = crate.getKeyBuilder().getItem().clone();
                itemStack.setAmount(amount);

                int leftover = Utils.addItemAndDropRestPreCrateDropEvent(target, itemStack, true, true);
                boolean giveAsVirtualKeyIfFull = (boolean) MonthlyCrate.defaultConfig.get("Give_As_Virtualkey_If_Inventory_Full");
                if (giveAsVirtualKeyIfFull) {
                    amount = amount - leftover;
                }
                if (giveAsVirtualKeyIfFull) {
                    // give virtual keys if they exist.
                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), mainCommand + " virtualkey give "
                            + target.getName() + " " + crate.getName() + " " + leftover);
                }
            }

            // Virtualkey_Withdraw is sent with the amount after the leftover subtraction, the
            // sender's name and the crate name.
            Common.tell(target, instance.getMessages().get("Virtualkey_Withdraw")
                    .replaceAll("%amount_withdrawn%", Integer.toString(amount)).replaceAll("%player%", cs.getName())
                    .replaceAll(Pattern.quote("%player_name%"), cs.getName()).replaceAll("%crate_name%", crate.getName()));
            return true;
        } else {
            cs.sendMessage(Common.colorize("&e&l [AC] &cThat is not a valid key name! Do &e/" + mainCommand
                    + " &clist and try again."));
            return true;
        }

    }
    // Gift moves keys from the sender's balance to another online player. The entry gate lets
    // "virtualkey gift" through for any player, but this check then needs op or AC.Gift.
    if (args[1].equalsIgnoreCase("gift")) {
        if (!(cs.isOp() || cs.hasPermission("AC.Gift"))) {

            if (instance.getMessages().get("No_Permission") != null && !instance.getMessages().get("No_Permission").equals("")) {
                Common.tell(cs, instance.getMessages().get("No_Permission"));
            }
            return true;
        } else {
            if (args.length < 4) {
                if (!(cs instanceof Player)) {
                    if (instance.getMessages().get("Incorrect_Arguments") != null
                            && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                        System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                                mainCommand));
                    } else {
                        System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                                + " for more information!");
                    }
                } else if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    Common.tell(cs,
                            instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
                } else {
                    Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                            + " &cfor more information!");
                }
                return true;
            }

            OfflinePlayer target = null;
            try {
                // The recipient is looked up by name but must be among the online players.
                // Otherwise Virtualkey_Gift_Failed, or a built-in line, is shown.
                target = Bukkit.getOfflinePlayer(args[2]);
                if (target == null || !Bukkit.getOnlinePlayers().contains(target)) {
                    if (!(cs instanceof Player)) {
                        if (instance.getMessages().get("Virtualkey_Gift_Failed") != null
                                && !instance.getMessages().get("Virtualkey_Gift_Failed").equals("")) {
                            System.out.println(instance.getMessages().get("Virtualkey_Gift_Failed").replaceAll("%main_command%",
                                    mainCommand));
                        } else {
                            System.out.println("&e&l [AC] &cFailed to gift the key, you can only gift keys to online players.");
                        }
                    } else if (instance.getMessages().get("Virtualkey_Gift_Failed") != null
                            && !instance.getMessages().get("Virtualkey_Gift_Failed").equals("")) {
                        Common.tell(cs,
                                instance.getMessages().get("Virtualkey_Gift_Failed").replaceAll("%main_command%", mainCommand));
                    } else {
                        Common.tell(cs, "&e&l [AC] &cFailed to gift the key, you can only gift keys to online players.");

                    }
                    return true;
                }
            } catch (Exception e) {
                System.out.println(e);
            }
            int amount = 1;
            // The amount is the fifth argument, with a default of 1. Values of 0 or less are
            // refused.
            if (args.length > 4) { // launch command /AC VirtualKey Gift Player Crate 1
                try {
                    if (Utils.isStringInt(args[4])) {
                        amount = Integer.parseInt(args[4]);
                    }
                } catch (Exception e) {

                }
            }
            if (amount <= 0) {
                Common.tell(cs, "&e&l [AC] &cPlease enter a valid number to gift!");
                return true;
            }
            // Gifting to oneself changes no balance. When Gifted_Keys_Received exists, it is sent
            // to the sender as if they had received the gift, and the command ends.
            if (cs instanceof Player && cs.getName().equalsIgnoreCase(target.getName())) {
                if (instance.getMessages().containsKey("Gifted_Keys_Received")) {
                    Common.tell((Player) target,
                            instance.getMessages().get("Gifted_Keys_Received")
                                    .replace("%gifter_player_name%", cs.getName())
                                    .replace("%gifted_crate_name%", args[3])
                                    .replace("%gifted_amount%", Integer.toString(amount)));
                }
                return true;
            }
            if (MonthlyCrate.CrateNames.contains(args[3])) {
                Crate crate = MonthlyCrate.getCratesHandler().getCrate(args[3]);
                if (crate.getKeyBuilder() == null) {
                    Common.tell(cs, "&e&l [AC] &cThe crate is not configured properly, please do /" + mainCommand + " errors.");
                    return true;
                }
                // A player sender must hold at least the amount, which is taken from their balance
                // first. The console skips this step, so a console gift adds keys without taking
                // any away.
                if (cs instanceof Player) {
                    Player us = (Player) cs;
                    int balance = 0;
                    PlayerData pd = PlayerData.get(MonthlyCrate.getInstance(), us.getUniqueId());
                    if (pd.getKeyData().containsKey(args[3])) {
                        balance = pd.getKeyAmount(args[3]);
                    }

                    if (amount > balance) {
                        if (instance.getMessages().containsKey("Not_Enough_Keys_Gift")) {
                            Common.tell(cs, instance.getMessages().get("Not_Enough_Keys_Gift"));
                        } else {
                            Common.tell(cs, "&e&l [AC] &cYou don't have enough keys to gift.");
                        }
                        return true;
                    }
                    pd.setKeyAmount(args[3], balance - amount);
                }
                // The recipient's balance grows by the amount. A missing entry counts as 0, so
                // gifting 2 to a player with no Vote keys sets Vote to 2.
                PlayerData pd = PlayerData.get(MonthlyCrate.getInstance(), target.getUniqueId());
                int balance = 0;
                if (pd.getKeyData().containsKey(args[3])) {
                    balance = pd.getKeyAmount(args[3]);
                }
                pd.setKeyAmount(args[3], amount + balance);
                if (target.isOnline()) {
                    Common.tell((Player) target,
                            instance.getMessages().get("Gifted_Keys_Received")
                                    .replaceAll("%gifter_player_name%", cs.getName())
                                    .replaceAll("%gifted_crate_name%", args[3])
                                    .replaceAll("%gifted_amount%", Integer.toString(amount)));
                }
                Common.tell(cs, instance.getMessages().get("Gifted_Keys")
                        .replaceAll("%gifted_player_name%", target.getName())
                        .replaceAll("%gifted_crate_name%", args[3])
                        .replaceAll("%gifted_amount%", Integer.toString(amount)));
                return true;
            } else {
                cs.sendMessage(Common.colorize("&e&l [AC] &cThat is not a valid key name! Do &e/" + mainCommand
                        + " &clist and try again."));
                return true;
            }

        }
    } else if (args[1].equalsIgnoreCase("give")) {
        if (cs instanceof Player) {
            if (!(cs.isOp() || cs.hasPermission("AC.VGive"))) {
                Common.tell(cs, "&cSorry, You Don't Have The Correct Permissions to use This Command.");
                return true;
            }
        }
        if (args.length < 4) {
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                            mainCommand));
                } else {
                    System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                            + " for more information!");
                }
            } else if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                Common.tell(cs, instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
            } else {
                Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                        + " &cfor more information!");
            }
            return true;
        }

        OfflinePlayer target = null;
        try {
            // getOfflinePlayer allows giving to players who are not online. Their stored balance
            // is updated through PlayerData.
            target = Bukkit.getOfflinePlayer(args[2]);
            if (target == null) {
                // player is not online or does not exist
                Common.tell(cs, "&e&l [AC] &cFailed to give the key, couldn't find the player!");
                return true;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        int amount = 1;
        if (args.length > 4) { // launch command /AC VirtualKey Give Player Crate 1
            try {
                if (Utils.isStringInt(args[4])) {
                    amount = Integer.parseInt(args[4]);
                }
            } catch (Exception e) {

            }
        }
        // Amounts of 0 or less return with no message. That makes a re-issued leftover of 0 from
        // the physical key branches a no-op.
        if (amount <= 0) {
            return true;
        }
        if (MonthlyCrate.CrateNames.contains(args[3])) {
            Crate crate = MonthlyCrate.getCratesHandler().getCrate(args[3]);
            if (crate.getKeyBuilder() == null) {
                Common.tell(cs, "&e&l [AC] &cThe crate is not configured properly, please do /" + mainCommand + " errors.");
                return true;
            }

            int balance = 0;
            PlayerData pd = PlayerData.get(MonthlyCrate.getInstance(), target.getUniqueId());
            if (pd.getKeyData().containsKey(args[3])) {
                balance = pd.getKeyAmount(args[3]);
            }
            // The new balance is the old one plus the amount. 3 plus 4 gives 7.
            pd.setKeyAmount(args[3], amount + balance);
            // Both the recipient message and the sender confirmation are sent only when the target
            // is online. Giving to an offline player updates the balance without any reply.
            if (target.isOnline()) {
                if (instance.getMessages().get("Player_Gets_Virtualkey_Message") != null
                        && !instance.getMessages().get("Player_Gets_Virtualkey_Message").equals("")) {
                    Common.tell((Player) target, instance.getMessages().get("Player_Gets_Virtualkey_Message")
                            .replaceAll("%key_name%", crate.getKeyBuilder().getItem().getItemMeta().getDisplayName())
                            .replaceAll("%amount_given%", Integer.toString(amount)));

                }
                if (instance.getMessages().containsKey("Given_Virtualkeys")) {
                    Common.tell(cs,
                            instance.getMessages().get("Given_Virtualkeys")
                                    .replace("%player%", target.getName())
                                    .replace("%amount%", Integer.toString(amount)));
                } else {

                    Common.tell(cs, "&e&l [AC] &eGiven " + amount + " virtual key(s) to " + target.getName() + "!");
                }
            }
            return true;

        } else {
            cs.sendMessage(Common.colorize("&e&l [AC] &cThat is not a valid key name! Do &e/" + mainCommand
                    + " &clist and try again."));
            return true;
        }

    } else if (args[1].equalsIgnoreCase("giveall")) {
        if (cs instanceof Player) {
            if (!(cs.isOp() || cs.hasPermission("AC.VGive"))) {
                Common.tell(cs, "&cSorry, You Don't Have The Correct Permissions to use This Command.");
                return true;
            }
        }
        if (args.length < 3) {
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                            mainCommand));
                } else {
                    System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                            + " for more information!");
                }
            } else if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                Common.tell(cs, instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
            } else {
                Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                        + " &cfor more information!");
            }
            return true;
        }
        int amount = 1;
        if (args.length > 3) { // launch command /AC VirtualKey GiveAll Crate 1
            try {
                if (Utils.isStringInt(args[3])) {
                    amount = Integer.parseInt(args[3]);
                }
            } catch (Exception e) {

            }
        }
        if (amount <= 0) {
            return true;
        }

        if (MonthlyCrate.CrateNames.contains(args[2])) {
            Crate crate = MonthlyCrate.getCratesHandler().getCrate(args[2]);
            if (crate.getKeyBuilder() == null) {
                Common.tell(cs, "&e&l [AC] &cThe crate is not configured properly, please do /" + mainCommand + " errors.");
                return true;
            }

            int balance = 0;
            for (Player target : Bukkit.getServer().getOnlinePlayers()) {
                // balance is reset to 0 for each player, so a player without an entry does not
                // inherit the previous player's balance.
                balance = 0;
                PlayerData pd = PlayerData.get(MonthlyCrate.getInstance(), target.getUniqueId());
                if (pd.getKeyData().containsKey(args[2])) {
                    balance = pd.getKeyAmount(args[2]);
                }
                // The new total is the old balance plus the amount, so total minus balance in the
                // message equals the amount given.
                int total = amount + balance;
                pd.setKeyAmount(args[2], total);
                if (target.isOnline() && instance.getMessages().get("Player_Gets_Virtualkey_Message") != null
                        && !instance.getMessages().get("Player_Gets_Virtualkey_Message").equals("")) {
                    Common.tell(target, instance.getMessages().get("Player_Gets_Virtualkey_Message")
                            .replaceAll("%key_name%", crate.getKeyBuilder().getItemMeta().getDisplayName())
                            .replaceAll("%amount_given%", Integer.toString(total - balance)));

                }
            }
            return true;

        } else {
            cs.sendMessage(Common.colorize("&e&l [AC] &cThat is not a valid key name! Do &e/" + mainCommand
                    + " &clist and try again."));
            return true;
        }

    } else if (args[1].equalsIgnoreCase("set")) {
        if (cs instanceof Player) {
            if (!(cs.isOp() || cs.hasPermission("AC.VSet"))) {
                Common.tell(cs, "&cSorry, You Don't Have The Correct Permissions to use This Command.");
                return true;
            }
        }
        if (!(args.length > 3)) {
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Incorrect_Arguments") != null
                        && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                    System.out.println(instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%",
                            mainCommand));
                } else {
                    System.out.println("[AC] Command arguments are not used correctly, please do /" + mainCommand
                            + " for more information!");
                }
            } else if (instance.getMessages().get("Incorrect_Arguments") != null
                    && !instance.getMessages().get("Incorrect_Arguments").equals("")) {
                Common.tell(cs, instance.getMessages().get("Incorrect_Arguments").replaceAll("%main_command%", mainCommand));
            } else {

                Common.tell(cs, "&d&l [AC] &cCommand arguments are not used correctly, please do &d/" + mainCommand
                        + " &cfor more information!");
            }
            return true;
        }

        OfflinePlayer target = null;
        try {
            target = Bukkit.getOfflinePlayer(args[2]);
            if (target == null) {
                // player is not online or does not exist
                Common.tell(cs, "&e&l [AC] &cFailed to set the keys, couldn't find the player!");
                return true;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        // A missing fifth argument sets the balance to 1, not 0.
        int amount = 1;
        if (args.length > 4) { // launch command /AC VirtualKey Set Player Crate 1
            try {
                if (Utils.isStringInt(args[4])) {
                    amount = Integer.parseInt(args[4]);
                }
            } catch (Exception e) {

            }
        }

        if (MonthlyCrate.CrateNames.contains(args[3])) {
            Crate crate = MonthlyCrate.getCratesHandler().getCrate(args[3]);
            if (crate.getKeyBuilder() == null) {
                Common.tell(cs, "&e&l [AC] &cThe crate is not configured properly, please do /" + mainCommand + " errors.");
                return true;
            }
            // Negative amounts are stored as 0. For example, -5 becomes 0, while 12 is stored as
            // 12.
            if (amount < 0) {
                amount = 0;
            }
            PlayerData pd = PlayerData.get(MonthlyCrate.getInstance(), target.getUniqueId());

            pd.setKeyAmount(args[3], amount);
            // Console output goes through System.out, so the ampersand colour codes in the message
            // are printed as written.
            if (!(cs instanceof Player)) {
                if (instance.getMessages().get("Virtualkeys_Set") != null
                        && !instance.getMessages().get("Virtualkeys_Set").equals("")) {
                    System.out.println(instance.getMessages().get("Virtualkeys_Set").replace("%crate%", args[3])
                            .replace("%amount%", Integer.toString(amount)).replaceAll("%player%", target.getName()));
                } else {
                    System.out.println(
                            "&e&l [AC] &eSuccessfully set the %player% user's %crate%'s virtual key balance to %amount%!"
                                    .replace("%crate%", args[3]).replace("%amount%", Integer.toString(amount))
                                    .replaceAll("%player%", target.getName()));
                }
            } else {
                if (instance.getMessages().get("Virtualkeys_Set") != null
                        && !instance.getMessages().get("Virtualkeys_Set").equals("")) {
                    Common.tell(cs, instance.getMessages().get("Virtualkeys_Set").replace("%crate%", args[3])
                            .replace("%amount%", Integer.toString(amount)).replaceAll("%player%", target.getName()));
                } else {
                    Common.tell(cs,
                            "&e&l [AC] &eSuccessfully set the %player% user's %crate%'s virtual key balance to %amount%!"
                                    .replace("%crate%", args[3]).replace("%amount%", Integer.toString(amount))
                                    .replaceAll("%player%", target.getName()));
                }
            }
            return true;

        } else {
            cs.sendMessage(Common.colorize("&e&l [AC] &cThat is not a valid key name! Do &e/" + mainCommand
                    + " &clist and try again."));
            return true;
        }

    } else {
        Common.tell(cs,
                " &e/" + mainCommand
                        + " virtualkey gift &6<player> <keyName> &2<amount> &7- &fGifts Player a key from your virtual key balance.");
        Common.tell(cs,
                " &e/" + mainCommand
                        + " virtualkey give &6<player> <keyName> &2<amount> &7- &fGives Player the specified key.");
        Common.tell(cs,
                " &e/" + mainCommand
                        + " virtualkey set &6<player> <keyName> &2<amount> &7- &fSets the Players virtual key balance to the given amount.");
        return true;
    }
}
// Reached by branches that do not return themselves, such as config, reload, errors, a successful
// open, rewards and key give. It reports the command as handled.
return true;
    }

/**
 * Strips quote characters from both ends. Every leading ' or " is removed first, then every
 * trailing one. For example, "'\"Vote\"'" becomes "Vote" and "''" becomes "". Quotes inside the
 * text stay.
 */
public static String stripQuotes(String input) {
    while (input.startsWith("'") || input.startsWith("\"")) {
        input = input.substring(1);
    }
    while (input.endsWith("'") || input.endsWith("\"")) {
        input = input.substring(0, input.length() - 1);
    }
    return input;
}

}
