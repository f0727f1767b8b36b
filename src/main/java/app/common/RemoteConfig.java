/*
 * Global mutable settings shared as static fields: session and user identifiers, the server base
 * URL and cache directory, CDN host prefixes, and a retry counter, version, status and flag word.
 * saveRecord accepts a version only when its timestamp is newer and persists it to preferences.
 */
package app.common;

import android.content.Context;

import app.request.ConnectionState;

public class RemoteConfig {
    public static String sessionId = "";
    public static String deviceId = "";
    public static String baseUrl;
    public static String cacheDir;
    public static String userToken = "";
    public static String userName = "";
    
    public static String cdnHostPrimary = "cdn1.example/";
    public static String cdnHostSecondary = "cdn2.example/";
    public static String cdnHostTertiary = "cdn3.example/";
    public static String cdnHostQuaternary = "cdn4.example/";
    public static String cdnHostQuinary = "cdn5.example/";
    public static String cdnHostSenary = "cdn6.example/";
    
    public static int retryCount = 0;
    public static int savedVersion;
    public static int status;
    /**
     * Starts at 0, so the first call with any positive timestamp is accepted.
     */
    private static long savedTimestamp;
    public static long flags = 0; 

    /**
     * Stores the version in memory and in preferences and returns true only when timestamp is
     * strictly greater than the last saved one; an equal or older timestamp changes nothing. For
     * example, with 100 saved, timestamp 100 returns false and 101 returns true. Preferences are
     * loaded lazily if not yet initialised.
     */
    public static boolean saveRecord(Context ctx, int newVersion, long timestamp) {
        boolean shouldUpdate = timestamp > savedTimestamp;
        if (shouldUpdate) {
            savedTimestamp = timestamp;
            savedVersion = newVersion;
            if (AppPreferences.prefs == null) {
                AppPreferences.initPreferences(ctx);
            }
            AppPreferences.prefs.edit().putInt("chrl.dt7", newVersion).apply();
        }
        return shouldUpdate;
    }

    public static boolean hasServerHost() {
        // True only when a non-empty session key exists.
        String host = ConnectionState.sessionKey;
        return host != null && host.length() > 0;
    }

    // True when either of the two lowest flag bits is set.
    public static boolean hasPendingFlags() {
        // The cast keeps the low 32 bits, which still contain both tested bits.
        return ((int) flags & 3) != 0;
    }
}
