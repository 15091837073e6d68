package me.PM2.AdvancedCrates;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import me.PM2.AdvancedCrates.files.FileHandler;
import me.PM2.AdvancedCrates.utils.PlaceHolderAPIHandler;
import org.bukkit.plugin.java.JavaPlugin;

public class MonthlyCrate extends JavaPlugin {
    /**
     * Static and shared by every reader in the plugin. Each call to setSounds overwrites the keys
     * it writes, but never removes keys that are no longer loaded.
     */
    public static HashMap<String, List<String>> sounds = new HashMap<String, List<String>>();
    /**
     * Holds both volumes and pitches, plus the hearing distance, all stored as Integer despite the
     * name. A pitch read through getInt is a whole number.
     */
    public static HashMap<String, Integer> soundsVolumes = new HashMap<String, Integer>();
    private PlaceHolderAPIHandler placeHolderAPIHandler = null;
    /**
     * Static and read by setSounds without a null check. It has to be assigned before setSounds
     * runs.
     */
    public static FileHandler SoundConfig;

    /**
     * Loads every sound entry from SoundConfig into the two static maps, keyed by the same path
     * used in the file. Each event keeps its sound list under "<Section>.<Event>" in sounds, and
     * its volume and pitch as integers under "<Section>.<Event>_Volume" and
     * "<Section>.<Event>_Pitch" in soundsVolumes. For example "Pouch_Sounds.On_Pouch_Place" goes
     * with "Pouch_Sounds.On_Pouch_Place_Volume". Callers look sounds up by these exact strings, so
     * renaming a key here means renaming it everywhere it is read.
     */
    public void setSounds() {
        // This is the only entry guarded by isSet. When the path is absent, no key is written, so
        // the map keeps any value from an earlier call or stays without the key. Every other entry
        // below is put on every call, whatever the file holds.
        if(SoundConfig.isSet("Sound_Hearing_Distance")) {
            soundsVolumes.put("Sound_Hearing_Distance", SoundConfig.getInt("Sound_Hearing_Distance"));
        }

        // ROUND CRATE Animation
        sounds.put("Round_Animation_Sounds.On_Crate_Place", SoundConfig.getStringList("Round_Animation_Sounds.On_Crate_Place"));
        // Volume and pitch sit under sibling keys with suffixes, not under a nested section, so
        // they share the parent path of the sound list.
        soundsVolumes.put("Round_Animation_Sounds.On_Crate_Place_Volume", SoundConfig.getInt("Round_Animation_Sounds.On_Crate_Place_Volume"));
        soundsVolumes.put("Round_Animation_Sounds.On_Crate_Place_Pitch", SoundConfig.getInt("Round_Animation_Sounds.On_Crate_Place_Pitch"));

        sounds.put("Round_Animation_Sounds.While_Spinning", SoundConfig.getStringList("Round_Animation_Sounds.While_Spinning"));
        soundsVolumes.put("Round_Animation_Sounds.While_Spinning_Volume", SoundConfig.getInt("Round_Animation_Sounds.While_Spinning_Volume"));
        soundsVolumes.put("Round_Animation_Sounds.While_Spinning_Pitch", SoundConfig.getInt("Round_Animation_Sounds.While_Spinning_Pitch"));

        sounds.put("Round_Animation_Sounds.On_Lightning_Strike", SoundConfig.getStringList("Round_Animation_Sounds.On_Lightning_Strike"));
        soundsVolumes.put("Round_Animation_Sounds.On_Lightning_Strike_Volume", SoundConfig.getInt("Round_Animation_Sounds.On_Lightning_Strike_Volume"));
        soundsVolumes.put("Round_Animation_Sounds.On_Lightning_Strike_Pitch", SoundConfig.getInt("Round_Animation_Sounds.On_Lightning_Strike_Pitch"));

        sounds.put("Round_Animation_Sounds.On_Item_Change", SoundConfig.getStringList("Round_Animation_Sounds.On_Item_Change"));
        soundsVolumes.put("Round_Animation_Sounds.On_Item_Change_Volume", SoundConfig.getInt("Round_Animation_Sounds.On_Item_Change_Volume"));
        soundsVolumes.put("Round_Animation_Sounds.On_Item_Change_Pitch", SoundConfig.getInt("Round_Animation_Sounds.On_Item_Change_Pitch"));

        sounds.put("Round_Animation_Sounds.On_Spinning_Stop", SoundConfig.getStringList("Round_Animation_Sounds.On_Spinning_Stop"));
        soundsVolumes.put("Round_Animation_Sounds.On_Spinning_Stop_Volume", SoundConfig.getInt("Round_Animation_Sounds.On_Spinning_Stop_Volume"));
        soundsVolumes.put("Round_Animation_Sounds.On_Spinning_Stop_Pitch", SoundConfig.getInt("Round_Animation_Sounds.On_Spinning_Stop_Pitch"));

        sounds.put("Round_Animation_Sounds.On_Crate_Disappear", SoundConfig.getStringList("Round_Animation_Sounds.On_Crate_Disappear"));
        soundsVolumes.put("Round_Animation_Sounds.On_Crate_Disappear_Volume", SoundConfig.getInt("Round_Animation_Sounds.On_Crate_Disappear_Volume"));
        soundsVolumes.put("Round_Animation_Sounds.On_Crate_Disappear_Pitch", SoundConfig.getInt("Round_Animation_Sounds.On_Crate_Disappear_Pitch"));

        // Display Crate Animation
        sounds.put("Display_Animation_Sounds.On_Crate_Place", SoundConfig.getStringList("Display_Animation_Sounds.On_Crate_Place"));
        soundsVolumes.put("Display_Animation_Sounds.On_Crate_Place_Volume", SoundConfig.getInt("Display_Animation_Sounds.On_Crate_Place_Volume"));
        soundsVolumes.put("Display_Animation_Sounds.On_Crate_Place_Pitch", SoundConfig.getInt("Display_Animation_Sounds.On_Crate_Place_Pitch"));

        sounds.put("Display_Animation_Sounds.On_Item_Change", SoundConfig.getStringList("Display_Animation_Sounds.On_Item_Change"));
        soundsVolumes.put("Display_Animation_Sounds.On_Item_Change_Volume", SoundConfig.getInt("Display_Animation_Sounds.On_Item_Change_Volume"));
        soundsVolumes.put("Display_Animation_Sounds.On_Item_Change_Pitch", SoundConfig.getInt("Display_Animation_Sounds.On_Item_Change_Pitch"));

        sounds.put("Display_Animation_Sounds.On_Spinning_Stop", SoundConfig.getStringList("Display_Animation_Sounds.On_Spinning_Stop"));
        soundsVolumes.put("Display_Animation_Sounds.On_Spinning_Stop_Volume", SoundConfig.getInt("Display_Animation_Sounds.On_Spinning_Stop_Volume"));
        soundsVolumes.put("Display_Animation_Sounds.On_Spinning_Stop_Pitch", SoundConfig.getInt("Display_Animation_Sounds.On_Spinning_Stop_Pitch"));

        sounds.put("Display_Animation_Sounds.On_Crate_Disappear", SoundConfig.getStringList("Display_Animation_Sounds.On_Crate_Disappear"));
        soundsVolumes.put("Display_Animation_Sounds.On_Crate_Disappear_Volume", SoundConfig.getInt("Display_Animation_Sounds.On_Crate_Disappear_Volume"));
        soundsVolumes.put("Display_Animation_Sounds.On_Crate_Disappear_Pitch", SoundConfig.getInt("Display_Animation_Sounds.On_Crate_Disappear_Pitch"));

        // Pyramid Crate Animation
        sounds.put("Pyramid_Animation_Sounds.On_Crate_Place", SoundConfig.getStringList("Pyramid_Animation_Sounds.On_Crate_Place"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Crate_Place_Volume", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Crate_Place_Volume"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Crate_Place_Pitch", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Crate_Place_Pitch"));

        sounds.put("Pyramid_Animation_Sounds.On_Lightning_Strike", SoundConfig.getStringList("Pyramid_Animation_Sounds.On_Lightning_Strike"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Lightning_Strike_Volume", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Lightning_Strike_Volume"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Lightning_Strike_Pitch", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Lightning_Strike_Pitch"));

        sounds.put("Pyramid_Animation_Sounds.On_Flying_Stop", SoundConfig.getStringList("Pyramid_Animation_Sounds.On_Flying_Stop"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Flying_Stop_Volume", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Flying_Stop_Volume"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Flying_Stop_Pitch", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Flying_Stop_Pitch"));

        sounds.put("Pyramid_Animation_Sounds.On_Crate_Disappear", SoundConfig.getStringList("Pyramid_Animation_Sounds.On_Crate_Disappear"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Crate_Disappear_Volume", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Crate_Disappear_Volume"));
        soundsVolumes.put("Pyramid_Animation_Sounds.On_Crate_Disappear_Pitch", SoundConfig.getInt("Pyramid_Animation_Sounds.On_Crate_Disappear_Pitch"));

        // Round2 Crate Animation
        sounds.put("Round2_Animation_Sounds.On_Crate_Place", SoundConfig.getStringList("Round2_Animation_Sounds.On_Crate_Place"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Crate_Place_Volume", SoundConfig.getInt("Round2_Animation_Sounds.On_Crate_Place_Volume"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Crate_Place_Pitch", SoundConfig.getInt("Round2_Animation_Sounds.On_Crate_Place_Pitch"));

        sounds.put("Round2_Animation_Sounds.While_Spinning", SoundConfig.getStringList("Round2_Animation_Sounds.While_Spinning"));
        soundsVolumes.put("Round2_Animation_Sounds.While_Spinning_Volume", SoundConfig.getInt("Round2_Animation_Sounds.While_Spinning_Volume"));
        soundsVolumes.put("Round2_Animation_Sounds.While_Spinning_Pitch", SoundConfig.getInt("Round2_Animation_Sounds.While_Spinning_Pitch"));

        sounds.put("Round2_Animation_Sounds.On_Lightning_Strike", SoundConfig.getStringList("Round2_Animation_Sounds.On_Lightning_Strike"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Lightning_Strike_Volume", SoundConfig.getInt("Round2_Animation_Sounds.On_Lightning_Strike_Volume"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Lightning_Strike_Pitch", SoundConfig.getInt("Round2_Animation_Sounds.On_Lightning_Strike_Pitch"));

        sounds.put("Round2_Animation_Sounds.On_Spinning_Stop", SoundConfig.getStringList("Round2_Animation_Sounds.On_Spinning_Stop"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Spinning_Stop_Volume", SoundConfig.getInt("Round2_Animation_Sounds.On_Spinning_Stop_Volume"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Spinning_Stop_Pitch", SoundConfig.getInt("Round2_Animation_Sounds.On_Spinning_Stop_Pitch"));

        sounds.put("Round2_Animation_Sounds.On_Crate_Disappear", SoundConfig.getStringList("Round2_Animation_Sounds.On_Crate_Disappear"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Crate_Disappear_Volume", SoundConfig.getInt("Round2_Animation_Sounds.On_Crate_Disappear_Volume"));
        soundsVolumes.put("Round2_Animation_Sounds.On_Crate_Disappear_Pitch", SoundConfig.getInt("Round2_Animation_Sounds.On_Crate_Disappear_Pitch"));

        // Pouch Animation Sounds
        sounds.put("Pouch_Sounds.On_Pouch_Place", SoundConfig.getStringList("Pouch_Sounds.On_Pouch_Place"));
        soundsVolumes.put("Pouch_Sounds.On_Pouch_Place_Volume", SoundConfig.getInt("Pouch_Sounds.On_Pouch_Place_Volume"));
        soundsVolumes.put("Pouch_Sounds.On_Pouch_Place_Pitch", SoundConfig.getInt("Pouch_Sounds.On_Pouch_Place_Pitch"));

        sounds.put("Pouch_Sounds.On_Lightning_Strike", SoundConfig.getStringList("Pouch_Sounds.On_Lightning_Strike"));
        soundsVolumes.put("Pouch_Sounds.On_Lightning_Strike_Volume", SoundConfig.getInt("Pouch_Sounds.On_Lightning_Strike_Volume"));
        soundsVolumes.put("Pouch_Sounds.On_Lightning_Strike_Pitch", SoundConfig.getInt("Pouch_Sounds.On_Lightning_Strike_Pitch"));

        sounds.put("Pouch_Sounds.On_Pouch_Disappear", SoundConfig.getStringList("Pouch_Sounds.On_Pouch_Disappear"));
        soundsVolumes.put("Pouch_Sounds.On_Pouch_Disappear_Volume", SoundConfig.getInt("Pouch_Sounds.On_Pouch_Disappear_Volume"));
        soundsVolumes.put("Pouch_Sounds.On_Pouch_Disappear_Pitch", SoundConfig.getInt("Pouch_Sounds.On_Pouch_Disappear_Pitch"));

        // Cosmic Animation Sounds
        sounds.put("Cosmic_Animation_Sounds.While_Breaking", SoundConfig.getStringList("Cosmic_Animation_Sounds.While_Breaking"));
        soundsVolumes.put("Cosmic_Animation_Sounds.While_Breaking_Volume", SoundConfig.getInt("Cosmic_Animation_Sounds.While_Breaking_Volume"));
        soundsVolumes.put("Cosmic_Animation_Sounds.While_Breaking_Pitch", SoundConfig.getInt("Cosmic_Animation_Sounds.While_Breaking_Pitch"));

        sounds.put("Cosmic_Animation_Sounds.Giant_Chest_Appears", SoundConfig.getStringList("Cosmic_Animation_Sounds.Giant_Chest_Appears"));
        soundsVolumes.put("Cosmic_Animation_Sounds.Giant_Chest_Appears_Volume", SoundConfig.getInt("Cosmic_Animation_Sounds.Giant_Chest_Appears_Volume"));
        soundsVolumes.put("Cosmic_Animation_Sounds.Giant_Chest_Appears_Pitch", SoundConfig.getInt("Cosmic_Animation_Sounds.Giant_Chest_Appears_Pitch"));

        sounds.put("Cosmic_Animation_Sounds.While_Giant_Chest_Spinning", SoundConfig.getStringList("Cosmic_Animation_Sounds.While_Giant_Chest_Spinning"));
        soundsVolumes.put("Cosmic_Animation_Sounds.While_Giant_Chest_Spinning_Volume", SoundConfig.getInt("Cosmic_Animation_Sounds.While_Giant_Chest_Spinning_Volume"));
        soundsVolumes.put("Cosmic_Animation_Sounds.While_Giant_Chest_Spinning_Pitch", SoundConfig.getInt("Cosmic_Animation_Sounds.While_Giant_Chest_Spinning_Pitch"));

        sounds.put("Cosmic_Animation_Sounds.While_Individual_Rewards_Fly", SoundConfig.getStringList("Cosmic_Animation_Sounds.While_Individual_Rewards_Fly"));
        soundsVolumes.put("Cosmic_Animation_Sounds.While_Individual_Rewards_Fly_Volume", SoundConfig.getInt("Cosmic_Animation_Sounds.While_Individual_Rewards_Fly_Volume"));
        soundsVolumes.put("Cosmic_Animation_Sounds.While_Individual_Rewards_Fly_Pitch", SoundConfig.getInt("Cosmic_Animation_Sounds.While_Individual_Rewards_Fly_Pitch"));

        sounds.put("Cosmic_Animation_Sounds.On_Crate_Disappear", SoundConfig.getStringList("Cosmic_Animation_Sounds.On_Crate_Disappear"));
        soundsVolumes.put("Cosmic_Animation_Sounds.On_Crate_Disappear_Volume", SoundConfig.getInt("Cosmic_Animation_Sounds.On_Crate_Disappear_Volume"));
        soundsVolumes.put("Cosmic_Animation_Sounds.On_Crate_Disappear_Pitch", SoundConfig.getInt("Cosmic_Animation_Sounds.On_Crate_Disappear_Pitch"));

        // No Animation Sounds
        sounds.put("No_Animation_Sounds.On_Crate_Open", SoundConfig.getStringList("No_Animation_Sounds.On_Crate_Open"));
        soundsVolumes.put("No_Animation_Sounds.On_Crate_Open_Volume", SoundConfig.getInt("No_Animation_Sounds.On_Crate_Open_Volume"));
        soundsVolumes.put("No_Animation_Sounds.On_Crate_Open_Pitch", SoundConfig.getInt("No_Animation_Sounds.On_Crate_Open_Pitch"));

        // Contraband Animation Sounds
        sounds.put("Contraband_Animation_Sounds.On_Crate_Place", SoundConfig.getStringList("Contraband_Animation_Sounds.On_Crate_Place"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Crate_Place_Volume", SoundConfig.getInt("Contraband_Animation_Sounds.On_Crate_Place_Volume"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Crate_Place_Pitch", SoundConfig.getInt("Contraband_Animation_Sounds.On_Crate_Place_Pitch"));

        sounds.put("Contraband_Animation_Sounds.On_Item_Reveal", SoundConfig.getStringList("Contraband_Animation_Sounds.On_Item_Reveal"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Item_Reveal_Volume", SoundConfig.getInt("Contraband_Animation_Sounds.On_Item_Reveal_Volume"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Item_Reveal_Pitch", SoundConfig.getInt("Contraband_Animation_Sounds.On_Item_Reveal_Pitch"));

        sounds.put("Contraband_Animation_Sounds.On_Item_Disappear", SoundConfig.getStringList("Contraband_Animation_Sounds.On_Item_Disappear"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Item_Disappear_Volume", SoundConfig.getInt("Contraband_Animation_Sounds.On_Item_Disappear_Volume"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Item_Disappear_Pitch", SoundConfig.getInt("Contraband_Animation_Sounds.On_Item_Disappear_Pitch"));

        sounds.put("Contraband_Animation_Sounds.On_Final_Items_Reveal", SoundConfig.getStringList("Contraband_Animation_Sounds.On_Final_Items_Reveal"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Final_Items_Reveal_Volume", SoundConfig.getInt("Contraband_Animation_Sounds.On_Final_Items_Reveal_Volume"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Final_Items_Reveal_Pitch", SoundConfig.getInt("Contraband_Animation_Sounds.On_Final_Items_Reveal_Pitch"));

        sounds.put("Contraband_Animation_Sounds.While_Final_Items_Spinning", SoundConfig.getStringList("Contraband_Animation_Sounds.While_Final_Items_Spinning"));
        soundsVolumes.put("Contraband_Animation_Sounds.While_Final_Items_Spinning_Volume", SoundConfig.getInt("Contraband_Animation_Sounds.While_Final_Items_Spinning_Volume"));
        soundsVolumes.put("Contraband_Animation_Sounds.While_Final_Items_Spinning_Pitch", SoundConfig.getInt("Contraband_Animation_Sounds.While_Final_Items_Spinning_Pitch"));

        sounds.put("Contraband_Animation_Sounds.On_Crate_Disappear", SoundConfig.getStringList("Contraband_Animation_Sounds.On_Crate_Disappear"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Crate_Disappear_Volume", SoundConfig.getInt("Contraband_Animation_Sounds.On_Crate_Disappear_Volume"));
        soundsVolumes.put("Contraband_Animation_Sounds.On_Crate_Disappear_Pitch", SoundConfig.getInt("Contraband_Animation_Sounds.On_Crate_Disappear_Pitch"));

    }

    /**
     * True only when placeHolderAPIHandler has been given a value. It starts as null, so this
     * returns false until something assigns it.
     */
    public boolean isUsingPlaceholderAPI(){
        return placeHolderAPIHandler != null;
    }

    /**
     * Builds a FileHandler for each bundled crate and pouch name and calls saveDefaults on it,
     * then runs both converters. The crate list here also names RoundCrateParticles, which
     * firstLoadCrates does not copy, so the two lists are not interchangeable.
     */
    public void firstLoadFiles() {
        for(String t : new String[]{"DisplayCrate", "PyramidCrate", "RoundCrate",
                "Round2Crate", "CosmicCrate", "ContrabandCrate", "InstantCrate", "RoundCrateParticles", "AirStrike", "Breakout", "Knight", "MeteorShower", "Minion", "Quick", "Reveal", "Split", "YinYang"  }){
            FileHandler fileHandler = new FileHandler(this, t + ".yml", "Crates/", true, true,false);

            fileHandler.saveDefaults();
        }

        for(String t : new String[]{"MoneyPouch", "DiamondPouch", "ExpPouch"}){
            FileHandler fileHandler = new FileHandler(this, t + ".yml", "Pouches/", true, true,false);
            fileHandler.saveDefaults();
        }
        // The converters run after every saveDefaults call above, so they see the files those
        // calls prepared. Keep this order when adding names.
        convertConfigToUpdatedFile();
        convertPouchesToUpdatedFile();

    }

    /**
     * Writes the bundled crate files only when the data folder has no entry named "Crates",
     * compared ignoring case, so any existing entry skips all of them, whether or not it is a
     * folder. The copies are not tied to each other, so adding a crate here does not reach servers
     * that already have the folder.
     */
    public void firstLoadCrates() {
        File[] files = getDataFolder().listFiles();
        for (File file : files) {
            if(file.getName().equalsIgnoreCase("Crates")){
                return;
            }
        }
        // Passing false to saveResource keeps any file already at that path instead of replacing
        // it.
        saveResource("Crates/DisplayCrate.yml", false);

        saveResource("Crates/PyramidCrate.yml", false);

        saveResource("Crates/RoundCrate.yml", false);

        saveResource("Crates/Round2Crate.yml", false);

        saveResource("Crates/CosmicCrate.yml", false);

        saveResource("Crates/ContrabandCrate.yml", false);

        saveResource("Crates/InstantCrate.yml", false);

        saveResource("Crates/AirStrike.yml", false);

        saveResource("Crates/Breakout.yml", false);

        saveResource("Crates/Knight.yml", false);

        saveResource("Crates/MeteorShower.yml", false);

        saveResource("Crates/Minion.yml", false);

        saveResource("Crates/Quick.yml", false);

        saveResource("Crates/Reveal.yml", false);

        saveResource("Crates/Split.yml", false);

        saveResource("Crates/YinYang.yml", false);

        // Runs only on the branch that copied the bundled files; the early return above skips it.
        convertConfigToUpdatedFile();
    }

}
