package com.galdelia;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;

/**
 * The beacon SDK's settings and the device facts its parts ask for.
 */
public class JBCPManager {
    /**
     * Transmit power used for every beacon; a value outside -120..-20 keeps each beacon's own.
     */
    public static int BASE_TX_POWER = 0;
    /**
     * Upper bounds in metres of the proximity levels immediate, near and far.
     */
    public static double DISTANCE_IMMEDIATE = 0.5;
    public static double DISTANCE_NEAR = 3.0;
    public static double DISTANCE_FAR = 10.0;
    /**
     * Index of BeaconEventManager's distance strategy (0 to 5).
     */
    public static int DISTANCE_CALCULATION_TYPE = 0;

    private static final long MAX_STORAGE_SIZE = 5 * 1024 * 1024;
    private static String proxyUrl = null;
    private static int proxyPort = 0;

    private final Context context;

    public JBCPManager(Context context) {
        this.context = context;
    }

    public static String getProxyUrl() {
        return proxyUrl;
    }

    public static int getProxyPort() {
        return proxyPort;
    }

    public File getLogStorageDir() {
        return new File(context.getFilesDir(), "jbcp_log");
    }

    public long getMaxStorageSize() {
        return MAX_STORAGE_SIZE;
    }

    /**
     * The device's last known location, GPS first; null when none is known or allowed.
     */
    public Location getLastLocationOnManager() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }
}
