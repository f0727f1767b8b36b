/*
 * Reads and writes match and tracking state in the shared preferences held by AppPreferences,
 * initialising them on first use. restoreTrackingState copies ten saved values into static fields
 * of RemoteConfig, ServerConfig and ConnectionState when a user name is stored, logs an event with
 * that name and writes the same values back through saveTrackingState, whose keys must stay paired
 * with the reader's. A separate "rMatch" key records whether a match has been marked done.
 */
package app.main;

import android.content.Context;

import com.renlevik.plugin.moxi.TrackingMoxi;

import app.common.AppPreferences;
import app.common.RemoteConfig;

public final class MatchPrefs extends AppPreferences {

    public static final int prefVersion = 0x0;

    public static boolean isMatchUnset(Context context) {
        if (prefs == null) {
            initPreferences(context);
        }

        // True until setMatchDone stores 1 under this key; the -1 default stands for a key that
        // was never written.
        return prefs.getInt("rMatch", -1) == -1;
    }

    public static boolean restoreTrackingState(Context context) {
        if (prefs == null) initPreferences(context);

        // An empty or missing user name means nothing was saved, and then the other keys are left
        // unread.
        RemoteConfig.userName = prefs.getString("chrl.dt10", "");

        if (RemoteConfig.userName != null && RemoteConfig.userName.length() > 0){
            RemoteConfig.status = prefs.getInt("chrl.dt2", 0);
            RemoteConfig.sessionId = prefs.getString("chrl.dt3","");
            RemoteConfig.retryCount =  prefs.getInt("chrl.dt4", 0);
            // Key chrl.dt5 is written from the serverHost parameter and chrl.dt6 from
            // connectionToken, so those two parameters feed these fields.
            app.request.ServerConfig.rc4Key = prefs.getString("chrl.dt5", "");
            app.request.ConnectionState.sessionKey = prefs.getString("chrl.dt6", "");
            RemoteConfig.userToken = prefs.getString("chrl.dt8", "");
            RemoteConfig.deviceId = prefs.getString("chrl.dt9", "");
            RemoteConfig.savedVersion = prefs.getInt("chrl.dt7", 0);
            RemoteConfig.flags = prefs.getLong("chrl.dt11", 0);

            TrackingMoxi.logEvent(context, RemoteConfig.userName);

            // Missing keys are written back with the defaults used above, such as 0 for chrl.dt2
            // and "" for chrl.dt3.
            saveTrackingState(context, RemoteConfig.userName,
                    RemoteConfig.status,
                    RemoteConfig.sessionId,
                    RemoteConfig.retryCount,
                    app.request.ServerConfig.rc4Key,
                    app.request.ConnectionState.sessionKey,
                    RemoteConfig.userToken,
                    RemoteConfig.deviceId,
                    RemoteConfig.savedVersion,
                    RemoteConfig.flags);
            // True means the static fields now hold a restored session.
            return true;
        }

        return false;
    }

    public static void saveTrackingState(Context context,
                                         String userName,
                                         int status,
                                         String sessionId,
                                         int retryCount,
                                         String serverHost,
                                         String connectionToken,
                                         String userToken,
                                         String deviceId,
                                         int savedVersion,
                                         long flags) {

        if (prefs == null) initPreferences(context);

        // apply() stores the values asynchronously, so the method returns before they reach disk.
        prefs.edit().putString("chrl.dt10", userName)
                .putInt("chrl.dt2", status)
                .putString("chrl.dt3", sessionId)
                .putInt("chrl.dt4", retryCount)
                .putString("chrl.dt5", serverHost)
                .putString("chrl.dt6", connectionToken)
                .putString("chrl.dt8", userToken)
                .putString("chrl.dt9", deviceId)
                .putInt("chrl.dt7", savedVersion)
                .putLong("chrl.dt11", flags)
                .apply();

    }

    public static void setMatchDone(Context context) {
        if (prefs == null) {
            initPreferences(context);
        }

        prefs.edit().putInt("rMatch", 1).apply();
    }

    public static void setFrsUsing(boolean using) {
        // Unlike the other methods this does not initialise prefs, so one of them must have run
        // first; commit() writes synchronously.
        prefs.edit().putBoolean("frsUsin", !using).commit();
    }
}
