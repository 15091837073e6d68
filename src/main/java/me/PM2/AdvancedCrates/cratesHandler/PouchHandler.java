package me.PM2.AdvancedCrates.cratesHandler;

import java.util.HashSet;

public class PouchHandler {

    private final HashSet<Pouch> pouchSet = new HashSet<>();

    public Pouch getPouch(String pouchName) {
        // Same lookup as CrateHandler.getCrate: ignores case, null when no pouch matches.
        return this.pouchSet.stream().filter(pouch -> pouch.getName().equalsIgnoreCase(pouchName)).findFirst().orElse(null);
    }

    public void addPouch(Pouch pouch) {
        // Pouch does not override equals, so two pouches with one name both stay, and getPouch may
        // return either one.
        this.pouchSet.add(pouch);
    }

    /**
     * Returns the live set, so callers' changes alter the registry directly.
     */
    public HashSet<Pouch> getPouchSet() {
        return pouchSet;
    }
}
