package me.PM2.AdvancedCrates.cratesHandler;

import java.util.HashSet;

public class CrateHandler {

    private final HashSet<Crate> cratesSet = new HashSet<>();

    public Crate getCrate(String crateName) {
        // Scans every crate and compares names ignoring case, so lookup is linear; returns null
        // when none match, and if several match, HashSet iteration order decides which is
        // returned.
        return this.cratesSet.stream().filter(crate -> crate.getName().equalsIgnoreCase(crateName)).findFirst().orElse(null);
    }

    public void addCrate(Crate crate) {
        this.cratesSet.add(crate);
    }
    public void clearCrateData() {
        this.cratesSet.clear();
    }

    public HashSet<Crate> getCratesSet() {
        // Returns the live set, so callers' changes affect this handler's contents.
        return cratesSet;
    }

    public void removeCrate(Crate crate) {
        this.cratesSet.remove(crate);
    }
}
