/*
 * Shared static helpers for chat output and command registration. Text goes through colorize or
 * colorizePAPIPlayer, which may first expand PlaceholderAPI placeholders. They then turn #RRGGBB
 * tags into section-sign sequences before converting &-codes, and tell and colorizeList build on
 * colorize. The command helpers reach into the server by reflection: registerCommand reads the
 * server's commandMap field, createPluginCommand calls PluginCommand's non-public constructor
 * bound to the MonthlyCrate instance, and getCommandMapInstance reads the plugin manager's
 * commandMap field.
 */
package me.PM2.AdvancedCrates.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.libs.org.apache.commons.lang3.reflect.FieldUtils;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.SimplePluginManager;

public class Common {

    /**
     * Players whose PlayerData has messages disabled get nothing, while any other sender, such as
     * the console, always receives the colorized text.
     */
    public static void tell(CommandSender sender, String msg) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            if (PlayerData.get(MonthlyCrate.getInstance(), p.getUniqueId()).isDisabledMessages()) {
                return;
            }
        }
        sender.sendMessage(colorize(msg));
    }

    /**
     * Maps yaw to one of four compass names in 90-degree sectors centred on 0, 90, 180 and 270.
     * For example, a yaw of -90 becomes 270 and falls in the 225–315 sector, giving EAST, while
     * 100 gives WEST.
     */
    public static String getPlayerDirection(Player player) {
        String dir = "NORTH";
        float yaw = player.getLocation().getYaw();
        // Yaw can be negative, and adding 360 once moves it into the 0–360 range the sector checks
        // below expect.
        if (yaw < 0) {
            yaw += 360;
        }
        if (yaw >= 315 || yaw < 45) {
            return "SOUTH";
        } else if (yaw < 135) {
            return "WEST";
        } else if (yaw < 225) {
            return "NORTH";
        } else if (yaw < 315) {
            return "EAST";
        }
        return dir;
    }

    public static String colorize(final String text) {
        String modified = text;
        // Placeholders resolve against the first online player, or null when nobody is online. Any
        // exception from PlaceholderAPI is swallowed, so the text continues unexpanded.
        if (MonthlyCrate.isUsingPAPI) {
            try {
                modified = PlaceHolderAPIHandler.setPlaceHolders(Bukkit.getOnlinePlayers().stream().findFirst().orElse(null), modified);
            } catch (Exception ignored) {
            }
        }
        // Hex tags are replaced first and &-codes second, so "#FF0000&lHi" ends as a section-sign
        // RGB sequence followed by the bold code.
        return ChatColor.translateAlternateColorCodes('&', translateHexColorCodes("#", "", modified));
    }

    /**
     * Same pipeline as colorize, but placeholders resolve against the given player instead of the
     * first online one.
     */
    public static String colorizePAPIPlayer(final String text, final Player player) {
        String modified = text;
        if (MonthlyCrate.isUsingPAPI) {
            try {
                modified = PlaceHolderAPIHandler.setPlaceHolders(player, modified);
            } catch (Exception ignored) {
            }
        }
        return ChatColor.translateAlternateColorCodes('&', translateHexColorCodes("#", "", modified));
    }

    public static String translateHexColorCodes(String startTag, String endTag, String message) {
        // Null or empty input yields an empty string rather than null.
        if (message == null || message.isEmpty()) return "";
        // startTag and endTag are read as regex syntax. With "#" and "" a tag is # followed by
        // exactly six hex digits of either case.
        final Pattern hexPattern = Pattern.compile(startTag + "([A-Fa-f0-9]{6})" + endTag);
        final Matcher matcher = hexPattern.matcher(message);
        // The extra 32 chars are headroom, since each tag grows from 7 to 14 characters.
        final StringBuffer buffer = new StringBuffer(message.length() + 4 * 8);
        while (matcher.find()) {
            final String group = matcher.group(1);
            // Each digit gets its own section-sign prefix after §x, so #1a2B3c becomes
            // §x§1§a§2§B§3§c, the form the client reads as an RGB color.
            matcher.appendReplacement(buffer, COLOR_CHAR + "x"

            + COLOR_CHAR + group.charAt(0) + COLOR_CHAR + group.charAt(1)

            + COLOR_CHAR + group.charAt(2) + COLOR_CHAR + group.charAt(3)

            + COLOR_CHAR + group.charAt(4) + COLOR_CHAR + group.charAt(5));
        }
        return matcher.appendTail(buffer).toString();
    }

    /**
     * Returns a new list and leaves the input unchanged. Each element goes through colorize,
     * including its placeholder step.
     */
    public static List<String> colorizeList(final List<String> list) {
        final int size = list.size();
        final List<String> newList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            newList.add(colorize(list.get(i)));
        }
        return newList;
    }

    public static String removeColors(final String str) {
        return ChatColor.stripColor(str);
    }
    /**
     * Section sign the client uses as the formatting-code prefix, and translateHexColorCodes
     * builds its output from it.
     */
    public static final char COLOR_CHAR = '§';
    /**
     * Reads the server implementation's private commandMap field and registers the command using
     * its label as fallback prefix. Any reflection failure is printed, and the command stays
     * unregistered.
     */
    public static void registerCommand(final Command command) {
        CommandMap commandMap;
        try {
            final Field f = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            f.setAccessible(true);
            commandMap = (CommandMap) f.get(Bukkit.getServer());
            commandMap.register(command.getLabel(), command);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Nullable
    public static PluginCommand createPluginCommand(@Nonnull String name) {
        PluginCommand pluginCommand = null;
        try {
            final Constructor<PluginCommand> pluginCommandConstructor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            pluginCommandConstructor.setAccessible(true);
            pluginCommand = pluginCommandConstructor.newInstance(name, MonthlyCrate.getInstance());
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        }

        return pluginCommand;
    }

    @Nullable
    public static CommandMap getCommandMapInstance() {
        final PluginManager pluginManager = Bukkit.getPluginManager();
        if (pluginManager instanceof SimplePluginManager) {
            final SimplePluginManager simplePluginManager = (SimplePluginManager) pluginManager;
            try {
                // The true argument forces access, so the private field can be read.
                return (CommandMap) FieldUtils.getDeclaredField(simplePluginManager.getClass(), "commandMap", true).get(simplePluginManager);
            } catch (final IllegalAccessException e) {
                throw new RuntimeException("Can't get the Bukkit CommandMap instance.");
            }
        }
        return null;
    }
}
