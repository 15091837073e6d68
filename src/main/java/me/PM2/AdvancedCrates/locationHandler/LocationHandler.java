/*
 * Holds location records in a HashSet and finds one by its path string, ignoring case.
 */
package me.PM2.AdvancedCrates.locationHandler;

import java.util.HashSet;

public class LocationHandler {
    private final HashSet<LocationConfigInfo> locationSet;

    public LocationHandler(){
        locationSet = new HashSet<>();
    }

    /**
     * Returns the first record whose path matches without regard to case, or null when none does;
     * with a HashSet, which of several case-variant matches comes first is not fixed.
     */
    public LocationConfigInfo getLocationInfo(String worldAndCoords) {
        return locationSet.stream().filter(information -> information.getPath().equalsIgnoreCase(worldAndCoords)).findFirst().orElse(null);
    }

    public void addLocation(LocationConfigInfo location) {
        locationSet.add(location);
    }

    public void removeLocation(LocationConfigInfo location) {
        locationSet.remove(location);
    }

    public HashSet<LocationConfigInfo> getLocationSet() {
        return locationSet;
    }

    public void clearLocationInfo() {
        locationSet.clear();
    }

}
