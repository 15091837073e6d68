/*
 * A PlaceholderAPI expansion under the advancedcrates identifier that reports a player's virtual
 * key counts from PlayerData. Both request methods split the identifier on underscores and accept
 * only three-part forms. virtual_keys_total and total_virtual_keys sum all of the player's key
 * amounts, and virtual_keys_<crate> returns one crate's count, matched case-insensitively against
 * the crates set. Other forms give null, and a null player gives an empty string.
 */
package me.PM2.AdvancedCrates.utils;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

@SuppressWarnings("unused")
public class PlaceHolderAPIHandler extends PlaceholderExpansion {

    /**
     * Plugin instance used for PlayerData lookups and for the author and version the expansion
     * reports.
     */
    private final MonthlyCrate instance;

    public PlaceHolderAPIHandler(final MonthlyCrate instance) {
        this.instance = instance;
    }

    /**
     * Static pass-through that Common.colorize and colorizePAPIPlayer call for placeholder
     * expansion.
     */
    public static String setPlaceHolders(final Player player, final String text) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }


    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public String getIdentifier() {
        return "advancedcrates";
    }

    @Override
    public String getAuthor() {
        // Returns the author list's toString form, bracketed and comma-separated.
        return instance.getDescription().getAuthors().toString();
    }

    @Override
    public String getVersion() {
        return instance.getDescription().getVersion();
    }

    //%advancedcrates_virtual_keys_<crate>%

    public String onPlaceholderRequest(Player p, String identifier) {

        if (p == null) {         return "";     }

        // A crate name containing an underscore splits into more than three parts, so its
        // placeholder returns null.
        String[] split = identifier.split("_");
        PlayerData data = PlayerData.get(instance, p.getUniqueId());

        if (split.length == 3) {
            if (split[0].equalsIgnoreCase("virtual")) {
                // This is checked before the crate lookup, so virtual_keys_total always means the
                // sum even if a crate is named total.
                if (split[2].equalsIgnoreCase("total") && split[1].equalsIgnoreCase("keys")) {
                    int amount = 0;
                    // The sum is an int, so key data {a=2, b=3} gives "5".
                    for (int value : data.getKeyData().values()) {
                        amount += value;
                    }
                    return Integer.toString(amount);
                } else if (MonthlyCrate.getCratesHandler().getCratesSet().stream().noneMatch(crate -> crate.getName().equalsIgnoreCase(split[2]))) {
                    return "[" + split[2] + " is an invalid crate]";
                } else {
                    // get() can't fail here because the noneMatch check proved a match exists. The
                    // first case-insensitive match wins.
                    Crate crate = MonthlyCrate.getCratesHandler().getCratesSet().stream().filter(crate1 -> crate1.getName().equalsIgnoreCase(split[2])).findFirst().get();
                    // For a known crate whose middle part is not keys, control falls through to
                    // the final null.
                    if (split[1].equalsIgnoreCase("keys")) {
                        String amount = "0";

                        // If getKeyAmount throws, the default "0" is returned.
                        try {
                            amount = "" + data.getKeyAmount(crate.getName());
                        } catch (Exception ignored) {
                        }

                        return amount;
                    }
                }
            } else if (split[0].equalsIgnoreCase("total") && split[1].equalsIgnoreCase("virtual")) {
                if (split[2].equalsIgnoreCase("keys")) {
                    int amount = 0;
                    for (int value : data.getKeyData().values()) {
                        amount += value;
                    }
                    return Integer.toString(amount);
                }
            }
        }
        // null = invalid placeholder
        return null;
    }

    /**
     * Same parsing as onPlaceholderRequest, but for an OfflinePlayer looked up by UUID, so counts
     * resolve for players who are not online.
     */
    public String onRequest(OfflinePlayer p, String identifier) {

        if (p == null) {         return "";     }

        String[] split = identifier.split("_");
        PlayerData data = PlayerData.get(instance, p.getUniqueId());

        if (split.length == 3) {
            if (split[0].equalsIgnoreCase("virtual")) {
                if (split[2].equalsIgnoreCase("total") && split[1].equalsIgnoreCase("keys")) {
                    int amount = 0;
                    for (int value : data.getKeyData().values()) {
                        amount += value;
                    }
                    return Integer.toString(amount);
                } else if (MonthlyCrate.getCratesHandler().getCratesSet().stream().noneMatch(crate -> crate.getName().equalsIgnoreCase(split[2]))) {
                    return "[" + split[2] + " is an invalid crate]";
                } else {
                    Crate crate = MonthlyCrate.getCratesHandler().getCratesSet().stream().filter(crate1 -> crate1.getName().equalsIgnoreCase(split[2])).findFirst().get();
                    if (split[1].equalsIgnoreCase("keys")) {
                        String amount = "0";

                        try {
                            amount = "" + data.getKeyAmount(crate.getName());
                        } catch (Exception ignored) {
                        }

                        return amount;
                    }
                }
            } else if (split[0].equalsIgnoreCase("total") && split[1].equalsIgnoreCase("virtual")) {
                if (split[2].equalsIgnoreCase("keys")) {
                    int amount = 0;
                    for (int value : data.getKeyData().values()) {
                        amount += value;
                    }
                    return Integer.toString(amount);
                }
            }
        }
        // null = invalid placeholder
        return null;
    }

}
