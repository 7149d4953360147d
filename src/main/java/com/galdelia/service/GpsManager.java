/*
 * Tracks the latest GPS fix in a static field. start seeds that field with the last known GPS
 * location and registers one shared listener, asking for updates at least 1000 ms apart with no
 * minimum distance; stop unregisters the listener. Because all state is static, every caller
 * shares one fix and one registration.
 */
package com.galdelia.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the last GPS fix while beacon detection runs.
 */
public class GpsManager {
    private static final long MIN_TIME = 1000;
    private static Location lastGpsLocation;

    /**
     * A single static listener lets stop, called with any Context, remove the same registration
     * that start made.
     */
    private static LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastGpsLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static Location getLastGpsLocation() {
        return lastGpsLocation;
    }

    public static void start(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                lastGpsLocation = last;
            }
            // Updates are delivered on the main looper, so start works from a thread that has no
            // looper of its own.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without location permission the fix is cleared, so getLastGpsLocation returns null
            // rather than a stale position.
            lastGpsLocation = null;
        }
    }

    public static void stop(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(listener);
    }
}
