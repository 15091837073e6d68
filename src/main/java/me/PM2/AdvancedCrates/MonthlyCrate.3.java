package me.PM2.AdvancedCrates;

import java.util.HashMap;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit plugin main class; the server creates one instance and calls its lifecycle hooks, so
 * setDefaultConfig has an effect only once something calls it after the config is loadable.
 */
public class MonthlyCrate extends JavaPlugin {

    //TODO: When you add a new config-value place it here as a default value
    public static HashMap<String, Object> defaultConfig = new HashMap<>();
    // Fills defaultConfig with each setting's value from the plugin config, or a built-in fallback when the setting is absent.
    public void setDefaultConfig() {
        // Each entry checks contains() first so that a key present in the file, even with a zero,
        // false or empty value, overrides the fallback; only an absent key falls back. The Integer
        // fallback here (50) means readers must cast to Integer, not Double.
        defaultConfig.put("Max_Players_Per_Animation", getConfig().contains("Max_Players_Per_Animation") ? getConfig().getInt("Max_Players_Per_Animation") : 50);
        // Values are boxed by type (Boolean here), so a reader casting the map entry must match
        // the getter used on that line.
        defaultConfig.put("Round_Lightning", getConfig().contains("Round_Lightning") ? getConfig().getBoolean("Round_Lightning") : true);
        defaultConfig.put("Spinning_Lightning", getConfig().contains("Spinning_Lightning") ? getConfig().getBoolean("Spinning_Lightning") : true);
        defaultConfig.put("Lightning_silent", getConfig().contains("Lightning_silent") ? getConfig().getBoolean("Lightning_silent") : false);
        // Any string present in the config is taken as given, including an empty one; the fallback
        // "ac" applies only when the key is missing.
        defaultConfig.put("main_command", getConfig().contains("main_command") ? getConfig().getString("main_command") : "ac");
        defaultConfig.put("alts_get_giveall", getConfig().contains("alts_get_giveall") ? getConfig().getBoolean("alts_get_giveall") : true);
        // Limits are stored as Integer while radii and timings below are stored as Double;
        // changing a getter's type here changes the boxed type every reader of that key receives.
        defaultConfig.put("MonthlyCrates_Player_Limit", getConfig().contains("MonthlyCrates_Player_Limit") ? getConfig().getInt("MonthlyCrates_Player_Limit") : 1);
        defaultConfig.put("MonthlyCrates_Global_Limit", getConfig().contains("MonthlyCrates_Global_Limit") ? getConfig().getInt("MonthlyCrates_Global_Limit") : 50);
        defaultConfig.put("MonthlyCrates_Global_Pouch_Limit", getConfig().contains("MonthlyCrates_Global_Pouch_Limit") ? getConfig().getInt("MonthlyCrates_Global_Pouch_Limit") : 50);
        // The 10D suffix keeps the fallback a Double, matching getDouble, so the map holds the
        // same boxed type whether or not the key is set.
        defaultConfig.put("Crate_Radius", getConfig().contains("Crate_Radius") ? getConfig().getDouble("Crate_Radius") : 10D);
        defaultConfig.put("Pouch_Radius", getConfig().contains("Pouch_Radius") ? getConfig().getDouble("Pouch_Radius") : 2D);
        // The key is spelled "Lenght" and must stay that way in the config file, or the setting is
        // treated as absent and the fallback 14 is used.
        defaultConfig.put("Display_Animation_Lenght", getConfig().contains("Display_Animation_Lenght") ? getConfig().getDouble("Display_Animation_Lenght") : 14D);
        defaultConfig.put("Display_Animation_Item_Change", getConfig().contains("Display_Animation_Item_Change") ? getConfig().getDouble("Display_Animation_Item_Change") : 3D);
        defaultConfig.put("Display_Animation_Water_Drops", getConfig().contains("Display_Animation_Water_Drops") ? getConfig().getBoolean("Display_Animation_Water_Drops") : true);
        defaultConfig.put("Display_Animation_Lava_Drops", getConfig().contains("Display_Animation_Lava_Drops") ? getConfig().getBoolean("Display_Animation_Lava_Drops") : false);
        defaultConfig.put("Display_Animation_Villager_Particle", getConfig().contains("Display_Animation_Villager_Particle") ? getConfig().getBoolean("Display_Animation_Villager_Particle") : true);
        defaultConfig.put("PouchEnding", getConfig().contains("PouchEnding") ? getConfig().getString("PouchEnding") : "Lightning");
        defaultConfig.put("Item_Change_Particle_Round", getConfig().contains("Item_Change_Particle_Round") ? getConfig().getString("Item_Change_Particle_Round") : "Instant_Spell");
        defaultConfig.put("Round_How_High", getConfig().contains("Round_How_High") ? getConfig().getDouble("Round_How_High") : 3D);
        defaultConfig.put("Round2_Animation_Lenght", getConfig().contains("Round2_Animation_Lenght") ? getConfig().getDouble("Round2_Animation_Lenght") : 12D);
        defaultConfig.put("Round2_Animation_Lightning", getConfig().contains("Round2_Animation_Lightning") ? getConfig().getBoolean("Round2_Animation_Lightning") : true);
        defaultConfig.put("Round2_Animation_Speed", getConfig().contains("Round2_Animation_Speed") ? getConfig().getDouble("Round2_Animation_Speed") : 3D);
        defaultConfig.put("Round_Animation_Speed", getConfig().contains("Round_Animation_Speed") ? getConfig().getDouble("Round_Animation_Speed") : 3D);
        defaultConfig.put("Round_Animation_Lenght", getConfig().contains("Round_Animation_Lenght") ? getConfig().getDouble("Round_Animation_Lenght") : 8D);
        defaultConfig.put("Pouch_Spiral_Effect", getConfig().contains("Pouch_Spiral_Effect") ? getConfig().getBoolean("Pouch_Spiral_Effect") : true);
        defaultConfig.put("Give_Command_Case_Sensitive", getConfig().contains("Give_Command_Case_Sensitive") ? getConfig().getBoolean("Give_Command_Case_Sensitive") : true);
        defaultConfig.put("Guaranteed_Rewards_Shown", getConfig().contains("Guaranteed_Rewards_Shown") ? getConfig().getBoolean("Guaranteed_Rewards_Shown") : false);
        defaultConfig.put("Adventure_Mode", getConfig().contains("Adventure_Mode") ? getConfig().getBoolean("Adventure_Mode") : false);
        defaultConfig.put("Cant_Open_Creative", getConfig().contains("Cant_Open_Creative") ? getConfig().getBoolean("Cant_Open_Creative") : false);
        defaultConfig.put("Debug_Mode", getConfig().contains("Debug_Mode") ? getConfig().getBoolean("Debug_Mode") : false);
        // Fractional fallbacks such as 1.5, 0.65 and 1.3 are why these keys use getDouble rather
        // than getInt.
        defaultConfig.put("Contraband_Floating_Item_Animation_Speed", getConfig().contains("Contraband_Floating_Item_Animation_Speed") ? getConfig().getDouble("Contraband_Floating_Item_Animation_Speed") : 1.5D);
        defaultConfig.put("Contraband_Floating_Items_Time", getConfig().contains("Contraband_Floating_Items_Time") ? getConfig().getDouble("Contraband_Floating_Items_Time") : 2D);
        defaultConfig.put("Contraband_Floating_Item_Spawn_Interval", getConfig().contains("Contraband_Floating_Item_Spawn_Interval") ? getConfig().getDouble("Contraband_Floating_Item_Spawn_Interval") : 0.65D);
        defaultConfig.put("Contraband_Floating_Item_Disappear_Interval", getConfig().contains("Contraband_Floating_Item_Disappear_Interval") ? getConfig().getDouble("Contraband_Floating_Item_Disappear_Interval") : 0.65D);
        defaultConfig.put("Contraband_Final_Items_Floating_Time", getConfig().contains("Contraband_Final_Items_Floating_Time") ? getConfig().getDouble("Contraband_Final_Items_Floating_Time") : 1.3D);
        defaultConfig.put("Contraband_Won_Items_Displayed_Time", getConfig().contains("Contraband_Won_Items_Displayed_Time") ? getConfig().getDouble("Contraband_Won_Items_Displayed_Time") : 10D);
        defaultConfig.put("Contraband_Height", getConfig().contains("Contraband_Height") ? getConfig().getDouble("Contraband_Height") : 2D);
        defaultConfig.put("Max_Inventory_Reached", getConfig().contains("Max_Inventory_Reached") ? getConfig().getBoolean("Max_Inventory_Reached") : false);
        defaultConfig.put("Cant_Open_Seeability_Is_All", getConfig().contains("Cant_Open_Seeability_Is_All") ? getConfig().getBoolean("Cant_Open_Seeability_Is_All") : true);
        defaultConfig.put("Must_Hold_Key_In_Hand", getConfig().contains("Must_Hold_Key_In_Hand") ? getConfig().getBoolean("Must_Hold_Key_In_Hand") : false);
        defaultConfig.put("Cant_Drop_Key", getConfig().contains("Cant_Drop_Key") ? getConfig().getBoolean("Cant_Drop_Key") : false);
        defaultConfig.put("Give_As_Virtualkey_If_Inventory_Full", getConfig().contains("Give_As_Virtualkey_If_Inventory_Full") ? getConfig().getBoolean("Give_As_Virtualkey_If_Inventory_Full") : true);
        // The extra parentheses change nothing; this line behaves like every other entry.
        defaultConfig.put("VirtualKeys_Enabled", (getConfig().contains("VirtualKeys_Enabled") ? getConfig().getBoolean("VirtualKeys_Enabled") : true));
        // Because defaultConfig is static and keys are overwritten with put, calling this again,
        // for example after a config reload, refreshes every value in place rather than adding
        // duplicates; keys removed from the file revert to their fallbacks.
        defaultConfig.put("PhysicalKeys_Enabled", (getConfig().contains("PhysicalKeys_Enabled") ? getConfig().getBoolean("PhysicalKeys_Enabled") : true));
    }

}
