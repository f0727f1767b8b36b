/*
 * Lazily creates one shared AvatarManager and exposes two static aliases, the common AppUtils
 * executor and the Buddy map held by TrackingInstant, so callers reach both through this class.
 */
package app.call;

import android.content.Context;

import app.common.AppUtils;
import app.model.Buddy;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import live.aha.chat.TrackingInstant;

public final class AvatarManager {
    private static AvatarManager instance;
    public static final ExecutorService executor = AppUtils.executor;
    public static final ConcurrentHashMap<String, Buddy> userCache = TrackingInstant.bitmapCache;


    public static AvatarManager getInstance(Context context) {
        // Only the first call's context is used; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new AvatarManager(context);
        }
        return instance;
    }

    public AvatarManager(Context context) {
        context.getApplicationContext();
    }


}
