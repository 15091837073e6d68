package me.PM2.AdvancedCrates;

import de.tr7zw.advancedcrates.nbtapi.NBTItem;

import dev.lone.itemsadder.api.ItemsAdder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.files.FileHandler;
import me.PM2.AdvancedCrates.hologramHandler.PacketHologram;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.AdvancedCrates.utils.DynamicMaterial;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.INMSHandler;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class MonthlyCrate extends JavaPlugin {

    public static List<String> PyramidMysteryItemNames;

    public static List<ItemStack> PyramidMysteryItems;

    private static ItemsAdder itemsAdder = null;
    public static FileHandler MysteryItems;

    public static FileHandler PouchConfig;

    /**
     * Copies each pouch from the single legacy pouch file into its own file at Pouches/<name>.yml.
     * Nothing happens if the legacy file was never loaded.
     */
    public void convertPouchesToUpdatedFile() {
        if (PouchConfig == null){
            return;
        }
        List<String> pouchNames = new ArrayList<>();
        if (PouchConfig.contains("Pouches")){
            if (PouchConfig.getConfigurationSection("Pouches") != null) {
                if (PouchConfig.getConfigurationSection("Pouches").getKeys(false) != null) {
                    // Only top-level keys are read. The loop stops at the first key containing a
                    // dot, so any keys after it are not converted.
                    for (String str : PouchConfig.getConfigurationSection("Pouches").getKeys(false)) {
                        if (!str.contains(".")) {
                            pouchNames.add(str);
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        for (String pouchName : pouchNames){
            // These names are skipped because pouches with the same names already exist in the new
            // folder.
            List<String> namesToAvoidConverting = new ArrayList<>(Arrays.asList("DiamondPouch", "ExpPouch", "MoneyPouch"));
            System.out.println("Converting pouch " + pouchName + " from AdvancedMonthlyCrates folder to AdvancedCrates/Pouches folder");
            if (namesToAvoidConverting.contains(pouchName)){
                System.out.println("Conversion of pouch " + pouchName + " cancelled as a pouch with that name already exists.");
                continue;
            }
            // Each option below is copied only when it is set, so options missing from the legacy
            // entry stay unset in the new file. The value is re-read with a typed getter, which
            // fixes its type in the output.
            SimpleConfig newPouchConfigFile = new SimpleConfig("Pouches/" + pouchName + ".yml", false, false);
            if (PouchConfig.isSet("Pouches." + pouchName + ".Item")){
                newPouchConfigFile.set("Material", PouchConfig.getString("Pouches." + pouchName + ".Item"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".Enchanted")){
                newPouchConfigFile.set("Enchanted", PouchConfig.getBoolean("Pouches." + pouchName + ".Enchanted"));
            }
            // The legacy spelling OnlyPlacable is written under the key OnlyPlaceable. When both
            // spellings are set, the legacy one takes precedence.
            if (PouchConfig.isSet("Pouches." + pouchName + ".OnlyPlacable")){
                newPouchConfigFile.set("OnlyPlacable", null);
                newPouchConfigFile.set("OnlyPlaceable", PouchConfig.getBoolean("Pouches." + pouchName + ".OnlyPlacable"));
            } else if (PouchConfig.isSet("Pouches." + pouchName + ".OnlyPlaceable")){
                newPouchConfigFile.set("OnlyPlaceable", PouchConfig.getBoolean("Pouches." + pouchName + ".OnlyPlaceable"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".CustomModelData")){
                newPouchConfigFile.set("CustomModelData", PouchConfig.getInt("Pouches." + pouchName + ".CustomModelData"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".OnlyPlaceableAtLocations")){
                newPouchConfigFile.set("OnlyPlaceableAtLocations", PouchConfig.getStringList("Pouches." + pouchName + ".OnlyPlaceableAtLocations"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".PouchStand")){
                newPouchConfigFile.set("PouchStand", PouchConfig.getString("Pouches." + pouchName + ".PouchStand"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".PouchStandEnchanted")){
                newPouchConfigFile.set("PouchStandEnchanted", PouchConfig.getBoolean("Pouches." + pouchName + ".PouchStandEnchanted"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".PouchStandDamage")){
                newPouchConfigFile.set("PouchStandDamage", PouchConfig.getInt("Pouches." + pouchName + ".PouchStandDamage"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".PouchBase64Texture")){
                newPouchConfigFile.set("PouchBase64Texture", PouchConfig.getString("Pouches." + pouchName + ".PouchBase64Texture"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".Name")){
                newPouchConfigFile.set("Name", PouchConfig.getString("Pouches." + pouchName + ".Name"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".ConvertBigNumbers")){
                newPouchConfigFile.set("ConvertBigNumbers", PouchConfig.getBoolean("Pouches." + pouchName + ".ConvertBigNumbers"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".BroadcastMessagesToAll")){
                newPouchConfigFile.set("BroadcastMessagesToAll", PouchConfig.getStringList("Pouches." + pouchName + ".BroadcastMessagesToAll"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".MessagesToOpener")){
                newPouchConfigFile.set("MessagesToOpener", PouchConfig.getStringList("Pouches." + pouchName + ".MessagesToOpener"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".CommandOnCratePlace")){
                newPouchConfigFile.set("CommandOnCratePlace", PouchConfig.getStringList("Pouches." + pouchName + ".CommandOnCratePlace"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".EndHologram")){
                newPouchConfigFile.set("EndHologram", PouchConfig.getStringList("Pouches." + pouchName + ".EndHologram"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".TitleMessage")){
                newPouchConfigFile.set("TitleMessage", PouchConfig.getString("Pouches." + pouchName + ".TitleMessage"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".Lores")){
                newPouchConfigFile.set("Lores", PouchConfig.getStringList("Pouches." + pouchName + ".Lores"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".RandomNumberMin")){
                newPouchConfigFile.set("RandomNumberMin", PouchConfig.getDouble("Pouches." + pouchName + ".RandomNumberMin"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".RandomNumberMax")){
                newPouchConfigFile.set("RandomNumberMax", PouchConfig.getDouble("Pouches." + pouchName + ".RandomNumberMax"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".Rewards")){
                newPouchConfigFile.set("Rewards", PouchConfig.getStringList("Pouches." + pouchName + ".Rewards"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".CrouchInstaOpen")){
                newPouchConfigFile.set("CrouchInstaOpen", PouchConfig.getBoolean("Pouches." + pouchName + ".CrouchInstaOpen"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".ShiftOpenAll")){
                newPouchConfigFile.set("ShiftOpenAll", PouchConfig.getBoolean("Pouches." + pouchName + ".ShiftOpenAll"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".Height")){
                newPouchConfigFile.set("Height", PouchConfig.getDouble("Pouches." + pouchName + ".Height"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".Speed")){
                newPouchConfigFile.set("Speed", PouchConfig.getDouble("Pouches." + pouchName + ".Speed"));
            }
            if (PouchConfig.isSet("Pouches." + pouchName + ".RandomNumberDecimals")){
                newPouchConfigFile.set("RandomNumberDecimals", PouchConfig.getBoolean("Pouches." + pouchName + ".RandomNumberDecimals"));
            }
            newPouchConfigFile.saveConfig();
        }
    }

    public static List<String> PoucheNames = new ArrayList<>();

    public static List<String> returnPouch() {
        return PoucheNames;
    }


    public static HashMap<String, ItemStack> Pouches = new HashMap<>();

    public static HashMap<String, ItemStack> Crates = new HashMap<>();

    /**
     * Works on a clone of the registered crate item, so the player placeholders filled in here
     * never change the shared template.
     */
    public static ItemStack giveCrate(String type, Player player) {
        ItemStack item = getCratesHandler().getCrate(type).getCrate().getItem().clone();
        if (item != null && item.hasItemMeta() && item.getItemMeta().hasLore() && !item.getItemMeta().getLore().isEmpty()) {
            ItemMeta itemMeta = item.getItemMeta();
            List<String> lore = itemMeta.getLore();
            for (int i = 0; i < lore.size(); i++) {
                // replaceAll treats its pattern as a regex, so the braces in {player_name} have to
                // be escaped. %player% is replaced before %player_name%, and the pattern
                // "%player%" cannot match inside "%player_name%", so each placeholder is replaced
                // on its own.
                lore.set(i, lore.get(i).replaceAll("%player%", player.getName()).replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName()));
            }
            itemMeta.setLore(lore);
            item.setItemMeta(itemMeta);
        }
        return item;
    }

    /**
     * Reads from the Crates map, not from the crates handler. The name is matched without regard
     * to case. If several keys match, the last one in iteration order wins. If none match, the
     * name is looked up exactly as given.
     */
    public static ItemStack giveCrateIgnoreCase(String type, Player player) {
        for (String key : Crates.keySet()) {
            if (key.equalsIgnoreCase(type)) {
                type = key;
            }
        }
        ItemStack item = Crates.get(type).clone();
        if (item != null && item.hasItemMeta() && item.getItemMeta().hasLore() && !item.getItemMeta().getLore().isEmpty()) {
            ItemMeta itemMeta = item.getItemMeta();
            List<String> lore = itemMeta.getLore();
            for (int i = 0; i < lore.size(); i++) {
                lore.set(i, lore.get(i).replaceAll("%player%", player.getName()).replaceAll("%player_name%", player.getName()).replaceAll("%player_displayname%", player.getDisplayName()).replaceAll("\\{player_name\\}", player.getName()));
            }
            itemMeta.setLore(lore);
            item.setItemMeta(itemMeta);
        }
        return item;
    }

    /**
     * The lookup is exact and case-sensitive. The clone keeps the stored pouch item unchanged. The
     * meta is written back even when there is no lore.
     */
    public static ItemStack givePouch(String name, Player opener) {
        ItemStack item = Pouches.get(name).clone();
        ItemMeta meta = item.getItemMeta();
        if (meta.hasLore() && meta.getLore().size() > 0) {
            List<String> lore = meta.getLore();
            for (int i = 0; i < lore.size(); i++) {
                lore.set(i, lore.get(i).replaceAll("%player%", opener.getName()).replaceAll("%player_name%", opener.getName()).replaceAll("%player_displayname%", opener.getDisplayName()).replaceAll("\\{player_name\\}", opener.getName()));
            }
            meta.setLore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }


    public static ItemsAdder getItemsAdder(){
        return itemsAdder;
    }

    /**
     * Same as givePouch, except the name is first resolved case-insensitively. The last matching
     * key wins, and the given name is kept when nothing matches.
     */
    public static ItemStack givePouchIgnoreCase(String name, Player opener) {
        for (String key : Pouches.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                name = key;
            }
        }
        ItemStack item = Pouches.get(name).clone();
        ItemMeta meta = item.getItemMeta();
        if (meta.hasLore() && meta.getLore().size() > 0) {
            List<String> lore = meta.getLore();
            for (int i = 0; i < lore.size(); i++) {
                lore.set(i, lore.get(i).replaceAll("%player%", opener.getName()).replaceAll("%player_name%", opener.getName()).replaceAll("%player_displayname%", opener.getDisplayName()).replaceAll("\\{player_name\\}", opener.getName()));
            }
            meta.setLore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }

    public static boolean containsCrate(String name) {
        return Crates.containsKey(name);
    }

    /**
     * Scans every key, so the cost grows with the number of crates.
     */
    public static boolean containsCrateIgnoreCase(String name) {
        boolean bool = false;
        for (String key : Crates.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                bool = true;
            }
        }
        return bool;
    }

    public static boolean containsPouch(String name) {
        return Pouches.containsKey(name);
    }

    public static boolean containsPouchIgnoreCase(String name) {
        boolean bool = false;
        for (String key : Pouches.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                bool = true;
            }
        }
        return bool;
    }

    static List<ArmorStand> Stands = new ArrayList<>();

    public static List<ArmorStand> returnStands() {
        return Stands;
    }

    public static boolean containsStand(ArmorStand stand) {
        if (Stands.contains(stand)) {
            return true;
        } else {
            return false;
        }
    }

    public static void addStand(ArmorStand stand) {
        Stands.add(stand);
    }


    /**
     * Maps the player's yaw to the nearest cardinal direction, using Minecraft's convention that
     * yaw 0 faces south and yaw 90 faces west.
     */
    public static String getPlayerDirection(Player player) {
        float yaw = player.getLocation().getYaw();
        // Negative yaw is shifted into the 0 to 360 range. For example, -90 becomes 270, which
        // falls in the EAST band (225 to 315).
        if (yaw < 0) {
            yaw += 360;
        }
        // Each direction covers a 90-degree band centred on its axis. SOUTH wraps around 0,
        // covering 315 up to but not including 45.
        if (yaw >= 315 || yaw < 45) {
            return "SOUTH";
        } else if (yaw < 135) {
            return "WEST";
        } else if (yaw < 225) {
            return "NORTH";
        } else if (yaw < 315) {
            return "EAST";
        }
        return "NORTH";
    }

    /**
     * Only recognises the legacy tag, where AdvancedMonthlyCrates holds "MonthlyCrate". The newer
     * AMC.MonthlyCrate key is not checked here.
     */
    public static boolean isAcrateNBT(ItemStack item) {
        if (item == null || item.getType() == Material.AIR){
            return false;
        }
        NBTItem nbtItem = new NBTItem(item);
        if (!nbtItem.hasNBTData()) {
            return false;
        }
        if (nbtItem.getString("AdvancedMonthlyCrates").equals("MonthlyCrate")){
            return true;
        }
        return false;
    }

    public static boolean isAcrate(ItemStack item) {
        if (item == null || item.getType() == Material.AIR){
            return false;
        }
        NBTItem nbtItem = new NBTItem(item);
        // && binds tighter than ||, so an item counts as a crate when it has a non-empty
        // AMC.MonthlyCrate value, or when it has the legacy AdvancedMonthlyCrates tag equal to
        // "MonthlyCrate".
        if (nbtItem != null && nbtItem.hasNBTData() && (nbtItem.hasKey("AMC.MonthlyCrate")
                && nbtItem.getString("AMC.MonthlyCrate") != null && !nbtItem.getString("AMC.MonthlyCrate").equals("")
                || nbtItem.getString("AdvancedMonthlyCrates").equals("MonthlyCrate"))) {
            return true;
        }
        return false;
    }

    public static boolean isApouch(ItemStack item) {
        if (item == null || item.getType() == Material.AIR){
            return false;
        }
        NBTItem nbtItem = new NBTItem(item);
        // Uses the same rule as isAcrate: either a non-empty AMC.Pouch value or the legacy tag
        // equal to "Pouch".
        if (nbtItem != null && nbtItem.hasNBTData() && (nbtItem.hasKey("AMC.Pouch") && nbtItem.getString("AMC.Pouch") != null
                && !nbtItem.getString("AMC.Pouch").equals("")
                || nbtItem.getString("AdvancedMonthlyCrates").equals("Pouch"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the crate name stored on the item. The return value is null for air, and an empty
     * string when the item has no NBT data or no crate name.
     */
    public static String whatCrate(ItemStack item) {
        ItemStack itemClone = item.clone();
        if (itemClone == null || itemClone.getType() == Material.AIR) return null;
        // Sets the amount to 1 on the copy only, so the stack the caller passed in is left
        // untouched.
        itemClone.setAmount(1);
        NBTItem nbtItem = new NBTItem(itemClone);
        if (nbtItem == null || !nbtItem.hasNBTData()) return "";
        if (nbtItem.hasKey("AMC.MonthlyCrate") && nbtItem.getString("AMC.MonthlyCrate") != null && !nbtItem.getString("AMC.MonthlyCrate").equals("")) {
            return nbtItem.getString("AMC.MonthlyCrate");
        } else {
            // Falls back to the older AmcCrateName key when AMC.MonthlyCrate is absent or empty.
            if (!nbtItem.getString("AmcCrateName").isEmpty()) {
                return nbtItem.getString("AmcCrateName");
            } else {
                return "";
            }
        }
    }

    /**
     * Works the same way as whatCrate, reading AMC.Pouch and falling back to AmcPouchName.
     */
    public static String whatPouch(ItemStack item) {
        ItemStack itemClone = item.clone();
        if (itemClone == null || itemClone.getType() == Material.AIR) return null;
        itemClone.setAmount(1);
        NBTItem nbtItem = new NBTItem(itemClone);
        if (nbtItem == null || !nbtItem.hasNBTData()) return "";
        if (nbtItem.hasKey("AMC.Pouch") && nbtItem.getString("AMC.Pouch") != null && !nbtItem.getString("AMC.Pouch").equals("")) {
            return nbtItem.getString("AMC.Pouch");
        } else {
            if (!nbtItem.getString("AmcPouchName").isEmpty()) {
                return nbtItem.getString("AmcPouchName");
            } else {
                return "";
            }
        }
    }

    /**
     * Returns a copy, so callers can shuffle or trim the list without changing the cached items.
     */
    public static List<ItemStack> getPyramidMysteryItems() {
        return new ArrayList<>(PyramidMysteryItems);
    }

    /**
     * Builds the cached pyramid items from the Pyramid_Mystery_Items list. Each entry is either
     * "MATERIAL" or "MATERIAL,data".
     */
    public void generatePyramidMysteryItems() {
        List<ItemStack> items = new ArrayList<>();
        List<String> names = MysteryItems.getStringList("Pyramid_Mystery_Items");
        for (int i = 0; i < names.size(); i++) {
            ItemStack item = null;
            if (names.get(i).split(",") != null) {
                String[] texts = names.get(i).split(",");
                if (texts.length > 1) {
                    // A numeric second field is cast to a byte data value. Values outside -128 to
                    // 127 wrap around, so 200 becomes -56.
                    if (isStringInt(texts[1])) {
                        try {
                            item = DynamicMaterial.requestXMaterial(texts[0], (byte) Integer.parseInt(texts[1])).parseItem();
                        } catch (Exception e) {
                            if (item == null) {
                                item = createItem(names.get(i), texts[0]);
                            }
                        }
                        if (item == null) {
                            item = createItem(names.get(i), texts[0]);
                        }
                        // The item is added even when every lookup failed, so the list can contain
                        // null entries.
                        items.add(item);
                    } else {
                        try {
                            item = DynamicMaterial.fromString(texts[0]).parseItem();
                        } catch (Exception e) {
                            if (item == null) {
                                item = createItem(names.get(i), texts[0]);
                            }
                        }
                        if (item == null) {
                            item = createItem(names.get(i), texts[0]);
                        }
                        items.add(item);
                    }
                } else {
                    try {
                        item = DynamicMaterial.fromString(texts[0]).parseItem();
                    } catch (Exception e) {
                        if (item == null) {
                            item = createItem(names.get(i), texts[0]);
                        }
                    }
                    if (item == null) {
                        item = createItem(names.get(i), texts[0]);
                    }
                    items.add(item);
                }
            } else {
                try {
                    item = DynamicMaterial.fromString(names.get(i)).parseItem();
                } catch (Exception e) {
                    if (item == null) {
                        item = createItem(names.get(i), names.get(i));
                    }
                }
                if (item == null) {
                    item = createItem(names.get(i), names.get(i));
                }
                items.add(item);
            }
        }
        // The cached list is replaced in one step, so readers see either the old list or the
        // complete new one.
        PyramidMysteryItems = items;
    }

    /**
     * Resolves an item by its full name first, then by the material alone. The name lookup runs
     * twice when it succeeds.
     */
    public static ItemStack createItem(String name, String material) {
        if (Utils.getItem(name) != null) {
            return Utils.getItem(name);
        } else {
            return Utils.getItem(material);
        }
    }


    public static List<String> PyramidMysteryNames() {
        return new ArrayList<>(PyramidMysteryItemNames);
    }

    /**
     * Parses Round2_Mystery_Items with the same rules as generatePyramidMysteryItems, but rebuilds
     * the list on every call instead of caching it.
     */
    public static List<ItemStack> Round2MysteryItems() {
        List<ItemStack> items = new ArrayList<>();
        List<String> names = MysteryItems.getStringList("Round2_Mystery_Items");
        for (int i = 0; i < names.size(); i++) {
            ItemStack item = null;
            if (names.get(i).split(",") != null) {
                String[] texts = names.get(i).split(",");
                if (texts.length > 1) {
                    if (isStringInt(texts[1])) {
                        try {
                            item = DynamicMaterial.requestXMaterial(texts[0], (byte) Integer.parseInt(texts[1])).parseItem();
                        } catch (Exception e) {
                            if (item == null) {
                                item = createItem(names.get(i), texts[0]);
                            }
                        }
                        if (item == null) {
                            item = createItem(names.get(i), texts[0]);
                        }
                        items.add(item);
                    } else {
                        try {
                            item = DynamicMaterial.fromString(texts[0]).parseItem();
                        } catch (Exception e) {
                            if (item == null) {
                                item = createItem(names.get(i), texts[0]);
                            }
                        }
                        if (item == null) {
                            item = createItem(names.get(i), texts[0]);
                        }
                        items.add(item);
                    }
                } else {
                    try {
                        item = DynamicMaterial.fromString(texts[0]).parseItem();
                    } catch (Exception e) {
                        if (item == null) {
                            item = createItem(names.get(i), texts[0]);
                        }
                    }
                    if (item == null) {
                        item = createItem(names.get(i), texts[0]);
                    }
                    items.add(item);
                }
            } else {
                try {
                    item = DynamicMaterial.fromString(names.get(i)).parseItem();
                } catch (Exception e) {
                    if (item == null) {
                        item = createItem(names.get(i), names.get(i));
                    }
                }
                if (item == null) {
                    item = createItem(names.get(i), names.get(i));
                }
                items.add(item);
            }
        }
        return items;
    }

    public static List<String> Round2MysteryNames() {
        List<String> names = new ArrayList<>();
        List<String> texts = MysteryItems.getStringList("Round2_Mystery_Item_Names");
        for (int i = 0; i < texts.size(); i++) {
            // Colour codes are translated here, so the names come back ready to display.
            names.add(Common.colorize(texts.get(i)));
        }
        return names;
    }

    /**
     * Builds hologram lines from the last line to the first, so the first line ends up at the top.
     */
    public static List<Object> publicHologram(Location location, Player opener, List<String> lines, INMSHandler nmsVersion) {
        List<Object> hologram = new ArrayList<>();
        // The start point is 1.6 below the given location and shifted by -0.2 on x and -0.25 on z.
        Location nlc = new Location(location.getWorld(), location.getX() - 0.2, location.getY() - 1.6, location.getZ() - 0.25);
        for (int h = lines.size() - 1; h > -1; h--) {
            // The height is raised before each line is placed. Empty lines also raise it, so they
            // leave a gap. With three lines, the lines sit at 1.35, 1.1 and 0.85 below the
            // location.
            nlc.add(0, 0.25, 0);
            if (!lines.get(h).isEmpty() && !lines.get(h).equals("")) {
                String line = lines.get(h).replaceAll("%player%", opener.getName()).replaceAll("%player_name%", opener.getName()).replaceAll("%player_displayname%", opener.getDisplayName()).replaceAll("\\{player_name\\}", opener.getName());

                // Entity objects come from the version handler. The returned list is ordered from
                // the bottom line to the top line.
                hologram.add(nmsVersion.getEntityArmorStand(line, nlc, true));
            }
        }
        return hologram;
    }

    /**
     * Same layout as publicHologram, but without the x and z offsets, and it returns packet
     * holograms instead of entity objects.
     */
    public static List<PacketHologram> publicHologramPacket(Location location, Player opener, List<String> lines, INMSHandler nmsVersion) {
        List<PacketHologram> hologram = new ArrayList<>();
        Location nlc = new Location(location.getWorld(), location.getX(), location.getY() - 1.6, location.getZ());
        for (int h = lines.size() - 1; h > -1; h--) {
            // The spacing is 0.25 per line, applied before placing, including for skipped empty
            // lines. Three lines sit at 1.35, 1.1 and 0.85 below the location.
            nlc.add(0, 0.25, 0);
            if (!lines.get(h).isEmpty() && !lines.get(h).equals("")) {
                String line = lines.get(h).replaceAll("%player%", opener.getName()).replaceAll("%player_name%", opener.getName()).replaceAll("%player_displayname%", opener.getDisplayName()).replaceAll("\\{player_name\\}", opener.getName());

                hologram.add(new PacketHologram(line, nlc, nmsVersion, true));
            }
        }
        return hologram;
    }
}
