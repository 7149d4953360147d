package com.sellara.master;

/**
 * App-wide switches and the server address. The address is a setting: the system property
 * "sellara.home.url" points a run at another server (for example the stand-in server of stubs/).
 */
public class Constants {
    public static final boolean USE_DETECT_SOUND = true;

    private static final String DEFAULT_HOME_URL = "https://api.example";

    public static String HOME_URL() {
        return System.getProperty("sellara.home.url", DEFAULT_HOME_URL);
    }
}
