package com.galdelia.service;

/**
 * Decides which beacons belong to a region. A region is a beacon UUID, optionally followed by
 * ":major" or ":major:minor"; an empty region takes every beacon.
 */
public class EventManager {
    private final String region;

    public EventManager(String region) {
        this.region = region == null ? "" : region.trim().toUpperCase();
    }

    public boolean isTargetBeacon(String key) {
        String upperKey = key.toUpperCase();
        return region.isEmpty() || upperKey.equals(region) || upperKey.startsWith(region + ":");
    }
}
