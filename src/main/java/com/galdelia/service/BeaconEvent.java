/*
 * Holds one iBeacon reading: its identity, RSSI, transmit power, distance, proximity level and
 * direction of change, plus a time and an optional GPS position. The string constructor parses
 * back the key that getKey builds.
 */
package com.galdelia.service;

import android.location.Location;

/**
 * One measurement of an iBeacon. Its key is "UUID:major:minor".
 */
public class BeaconEvent {
    public String uuid;
    public int major;
    public int minor;
    public double distance;
    /**
     * Proximity level: 3 immediate, 2 near, 1 far, 0 beyond far, -1 lost.
     */
    public int signal;
    public int power;
    public int rssi;
    /**
     * 1 when the level rose (entering), 2 when it fell (leaving).
     */
    public int region;
    public long eventTime;
    /**
     * Boxed, so null means no position is known; setLocation leaves both fields as they are when
     * given null.
     */
    public Double gpsLatitude;
    public Double gpsLongitude;

    public BeaconEvent(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        // Each new event is stamped with the current time; copy then overwrites it with the source
        // event's time.
        this.eventTime = System.currentTimeMillis();
    }

    public BeaconEvent(String key) {
        this(null, 0, 0);
        // A key with other than three parts keeps only its first part as uuid: "ABC" or "ABC:1"
        // gives uuid "ABC" with major and minor left at 0. A non-numeric major or minor makes
        // Integer.parseInt throw NumberFormatException.
        String[] parts = key.split(":");
        uuid = parts[0];
        if (parts.length == 3) {
            major = Integer.parseInt(parts[1]);
            minor = Integer.parseInt(parts[2]);
        }
    }

    public String getKey() {
        return uuid + ":" + major + ":" + minor;
    }

    public BeaconEvent copy() {
        BeaconEvent event = new BeaconEvent(uuid, major, minor);
        event.distance = distance;
        event.signal = signal;
        event.power = power;
        event.rssi = rssi;
        event.region = region;
        event.eventTime = eventTime;
        event.gpsLatitude = gpsLatitude;
        event.gpsLongitude = gpsLongitude;
        return event;
    }

    public void setLocation(Location location) {
        if (location != null) {
            gpsLatitude = location.getLatitude();
            gpsLongitude = location.getLongitude();
        }
    }
}
