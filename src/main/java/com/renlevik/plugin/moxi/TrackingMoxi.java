package com.renlevik.plugin.moxi;

import android.content.Context;
import android.util.Log;

import live.aha.chat.Tracking;

/**
 * The plug-in's Application: the aha call screen is Tracking's home class, the battle's call
 * screen is the service class and its solo screen the receiver class. The statics keep the user
 * id that launch events are logged under.
 */
public class TrackingMoxi extends Tracking {

    private static final String TAG = "TrackingMoxi";
    public static String userId;

    public static void init(Context context, String uid) {
        // Each call overwrites the stored id, so the last caller wins.
        userId = uid;
        Log.i(TAG, "user " + uid + " in " + context.getPackageName());
    }

    /**
     * trackLaunch and logEvent both store the id first, so their log lines name the current user.
     */
    public static void trackLaunch(Context context, String uid) {
        init(context, uid);
        Log.i(TAG, "launch by host for " + uid);
    }

    public static void logEvent(Context context, String uid) {
        init(context, uid);
        Log.i(TAG, "session restored for " + uid);
    }

    /**
     * Returns class references only; nothing is instantiated here.
     */
    @Override
    public Class getServiceClass() {
        return live.brainbattle.MatchFlipActivityApp.class;
    }

    @Override
    public Class getReceiverClass() {
        return live.brainbattle.SoloGameActivityApp.class;
    }
}
