package tokyo.eventos.livemap.constant;

/**
 * The live map's user and API address. The address is a setting: the system property
 * "livemap.api.url" points a run at another server (for example the stand-in server of stubs/).
 */
public class EMConstants {
    public static final String USER_UUID = "00000000-0000-4000-8000-000000000000";

    private static final String DEFAULT_API_BASE_URL = "https://api.example/livemap/api/";

    public static String apiBaseUrl() {
        return System.getProperty("livemap.api.url", DEFAULT_API_BASE_URL);
    }
}
