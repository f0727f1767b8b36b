package live.aha.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import app.call.BuddyStore;
import app.call.ServerConfig;
import app.common.IconFetchTask;
import app.common.RemoteConfig;
import app.core.BitmapCache;
import app.request.ConnectionState;
import app.model.Buddy;
import app.recycler.ui.UpdateListener;

public class TrackingInstant extends TrackingShare {
    /**
     * This is the same set object as AppUtils.pendingUrls, so both names see the same pending
     * entries.
     */
    public static final HashSet<String> pendingKeys = app.common.AppUtils.pendingUrls;
    /**
     * Maps keys to Buddy records, not bitmaps; getCachedEntry fills it, keyed by each buddy's
     * handle.
     */
    public static final ConcurrentHashMap<String, Buddy> bitmapCache = new ConcurrentHashMap<>();

    /**
     * Uses mkdir, which creates only the last path level, so the parent must already exist. A
     * plain file at the path is deleted and replaced by a directory, and failures are logged, not
     * thrown.
     */
    public static void createDirIfNecessary(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                if (!file.isDirectory()) {
                    if (file.exists()) {
                        file.delete();
                    }

                    file.mkdir();
                }
            } else {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.e("Tracking", "ERROR in _createDirIfNecessary!!!!!!");
        }
    }

    public static Bitmap loadBitmap(String iconUrl) {
        return BitmapCache.bitmapCache.get(iconUrl);
    }

    /**
     * Returns true only when an IconFetchTask was queued; an empty path, a path already pending or
     * no network gives false. It does not add the path to pendingKeys itself.
     */
    public static boolean scheduleLoad(Context context, String iconPath, UpdateListener listener) {
        if (iconPath != null && iconPath.length() != 0) {
            if (pendingKeys.contains(iconPath)) {
                return false;
            } else if (!app.filters.AppUtils.isNetworkConnected(context)) {
                return false;
            } else {
                app.common.AppUtils.executor.execute(new IconFetchTask(iconPath, listener, 1));
                return true;
            }
        } else {
            return false;
        }
    }

    public static boolean isReady() {
        return ConnectionState.hasSession();
    }

    /**
     * A hit returns at once. A miss reads from BuddyStore and stores the result under its handle,
     * so a later call with the same uuid hits only if the handle equals it. A null load is not
     * cached, so the store is queried again next time.
     */
    public static Buddy getCachedEntry(Context context, String uuid) {
        if (bitmapCache.containsKey(uuid)) {
            return bitmapCache.get(uuid);
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            Buddy buddy = bitmapCache.get(uuid);
            if (buddy == null) {
                buddy = BuddyStore.loadBuddy(contentResolver, uuid);
                if (buddy != null) {
                    bitmapCache.put(buddy.handle, buddy);
                } else {
                    buddy = null;
                }
            }

            return buddy;
        }
    }

    @Override
    protected final void attachBaseContext(Context base) {
        // A RuntimeException from the parent is swallowed, and the application goes on starting.
        try {
            super.attachBaseContext(base);
        } catch (RuntimeException ignored) {
        }

    }

    @Override
    public Class getServiceClass() {
        return null;
    }

    @Override
    public Class getReceiverClass() {
        return null;
    }

    public Class getHomeClass() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        File externalFilesDir = this.getExternalFilesDir(null);
        // getExternalFilesDir can return null when shared storage is unavailable; the internal
        // files directory is used in that case.
        if (externalFilesDir == null) {
            externalFilesDir = this.getFilesDir();
        }

        RemoteConfig.baseUrl = externalFilesDir.getAbsolutePath() + "/aha/";
        RemoteConfig.cacheDir = RemoteConfig.baseUrl + "cache/";
        // The base folder must be created before its cache child, since createDirIfNecessary does
        // not create parents.
        createDirIfNecessary(RemoteConfig.baseUrl);
        createDirIfNecessary(RemoteConfig.cacheDir);
        RemoteConfig.cdnHostQuaternary = "http://" + RemoteConfig.cdnHostQuaternary;
        RemoteConfig.cdnHostQuinary = "http://" + RemoteConfig.cdnHostQuinary;
        RemoteConfig.cdnHostSenary = "http://" + RemoteConfig.cdnHostSenary;
        RemoteConfig.cdnHostTertiary = "http://" + RemoteConfig.cdnHostTertiary;
        ServerConfig.host = "http://" + ServerConfig.host;
        ServerConfig.spBaseUrl = "http://" + ServerConfig.spBaseUrl;
        RemoteConfig.cdnHostPrimary = "http://" + RemoteConfig.cdnHostPrimary;
        RemoteConfig.cdnHostSecondary = "http://" + RemoteConfig.cdnHostSecondary;
    }
}
