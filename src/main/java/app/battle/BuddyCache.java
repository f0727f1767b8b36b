/*
 * In-memory cache of BattleInfo records keyed by hiNo, filled lazily from the buddy content
 * provider through BuddySync.loadBuddy. A network refresh can be queued on BuddySync's shared
 * executor as an IconFetchTask. This class only reads pendingHiNos, so whatever fills it decides
 * which hiNo values are skipped.
 */
package app.battle;

import android.content.ContentResolver;
import android.content.Context;

import app.common.IconFetchTask;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import app.request.ConnectionState;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import quiz.BattleInfo;

public final class BuddyCache {
    public static final ConcurrentHashMap<String, BattleInfo> buddies;

    public static final HashSet<String> pendingHiNos;

    /**
     * Returns true only when a fetch task was queued. It returns false for a null or empty hiNo,
     * for an hiNo already in pendingHiNos, or when there is no network.
     */
    public static boolean fetchBuddy(Context context, String hiNo, UpdateListener callback) {
        if (hiNo != null && hiNo.length() != 0) {
            if (pendingHiNos.contains(hiNo)) {
                return false;
            } else if (!AppUtils.isNetworkConnected(context)) {
                return false;
            } else {
                BuddySync.executor2.execute(new IconFetchTask(hiNo, callback, 2));
                return true;
            }
        }
        return false;
    }

    public static BattleInfo getBuddy(Context context, String hiNo) {
        // Fast path, so the provider is queried only on a cache miss.
        if (buddies.containsKey(hiNo)) {
            return buddies.get(hiNo);
        }
        ContentResolver contentResolver = context.getContentResolver();
        ConcurrentHashMap<String, BattleInfo> concurrentHashMap = buddies;
        BattleInfo buddy = concurrentHashMap.get(hiNo);
        if (buddy == null) {
            // Null when the provider has no row for this hiNo, in which case nothing is cached and
            // the next call queries again.
            buddy = BuddySync.loadBuddy(contentResolver, hiNo);
            if (buddy != null) {
                // Stored under the hiNo of the returned record, which loadBuddy sets from the same
                // hiNo it was asked for.
                concurrentHashMap.put(buddy.hiNo, buddy);
            } else {
                buddy = null;
            }
        }
        return buddy;
    }

    public static boolean hasSession() {
        return ConnectionState.hasSession();
    }

    static {
        buddies = new ConcurrentHashMap<>();
        pendingHiNos = new HashSet<>();
    }
}
