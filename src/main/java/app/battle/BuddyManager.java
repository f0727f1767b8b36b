/*
 * Static entry points for buddy lookups, a lazily created singleton, and the current user's name
 * taken from RemoteConfig.
 */
package app.battle;

import android.content.Context;
import android.text.TextUtils;

import app.common.RemoteConfig;
import util.AppUtils;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import quiz.BattleInfo;

public final class BuddyManager {
    public static BuddyManager instance;

    protected BuddyManager() {
        Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        new ConcurrentHashMap<>();
        Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        // The constructor itself assigns the singleton, so any construction replaces the instance
        // that getInstance returns.
        instance = this;
    }

    public static BattleInfo getBuddy(Context context, String hiNo) {
        try {
            // Any exception is logged and turned into null, so callers see the same result as for
            // an unknown buddy.
            return BuddyCache.getBuddy(context, hiNo);
        } catch (Exception e) {
            AppUtils.logErrorMessage("IMWrap", "ERROR in getBuddyByHiNo", e);
            return null;
        }
    }

    public static BuddyManager getInstance() {
        if (instance == null) {
            instance = new BuddyManager();
        }
        return instance;
    }

    public static String getCurrentUserId() {
        // Gives callers an empty string instead of null when no user name is set.
        return TextUtils.isEmpty(RemoteConfig.userName) ? "" : RemoteConfig.userName;
    }
}
