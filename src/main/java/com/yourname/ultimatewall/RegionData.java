/*
 * Pairs a name and two corner locations with four mutable permission flags; contains is the only
 * logic, and it compares each axis of a location against the stored corners, while the flags are
 * simply read and set by whoever holds the region.
 */
package com.yourname.ultimatewall;

import org.bukkit.Location;

/**
 * Named box between two corners, with the flags that say what may happen inside it. A new region
 * allows everything.
 */
public class RegionData {
    private final String name;
    /**
     * Corners are kept as given and never reordered, so contains matches a location only when min
     * holds the lower value on every axis; a region built with the corners swapped on any axis
     * contains nothing.
     */
    private final Location min;
    private final Location max;

    private boolean allowBlockBreak = true;
    private boolean allowBlockPlace = true;
    private boolean allowPlayerPass = true;
    private boolean allowEntityPass = true;

    public RegionData(String name, Location min, Location max) {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    public String getName() {
        return name;
    }

    public Location getMin() {
        return min;
    }

    public Location getMax() {
        return max;
    }

    // Same world, and every coordinate between min and max, both ends included.
    public boolean contains(Location location) {
        // Example: with min x -1.5 and max x 2.5, x 2.5 passes and 2.6 fails. The world test calls
        // equals on min's world, so a location in another world fails before any coordinate is
        // compared.
        return min.getWorld().equals(location.getWorld()) &&
               location.getX() >= min.getX() && location.getX() <= max.getX() &&
               location.getY() >= min.getY() && location.getY() <= max.getY() &&
               location.getZ() >= min.getZ() && location.getZ() <= max.getZ();
    }

    public boolean isAllowBlockBreak() {
        return allowBlockBreak;
    }

    public void setAllowBlockBreak(boolean allowBlockBreak) {
        this.allowBlockBreak = allowBlockBreak;
    }

    public boolean isAllowBlockPlace() {
        return allowBlockPlace;
    }

    public void setAllowBlockPlace(boolean allowBlockPlace) {
        this.allowBlockPlace = allowBlockPlace;
    }

    public boolean isAllowPlayerPass() {
        return allowPlayerPass;
    }

    public void setAllowPlayerPass(boolean allowPlayerPass) {
        this.allowPlayerPass = allowPlayerPass;
    }

    public boolean isAllowEntityPass() {
        return allowEntityPass;
    }

    public void setAllowEntityPass(boolean allowEntityPass) {
        this.allowEntityPass = allowEntityPass;
    }
}
