package com.sellara.master.modules;

import android.app.Activity;

/**
 * Keeps the activity in front, which the sound actions show their popups on.
 */
public class BeaconService {
    private static Activity topActivity;

    public static Activity getTopActivity() {
        return topActivity;
    }

    public static void setTopActivity(Activity activity) {
        topActivity = activity;
    }
}
