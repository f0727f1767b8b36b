/*
 * Static shortcuts: executor and cache alias BuddySync.executor2 and BuddyCache.buddies. getBitmap
 * reads app.core.BitmapCache's bitmap map by user id, and AvatarLoader treats a null result as a
 * miss.
 */
package app.battle;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import quiz.BattleInfo;

public final class BitmapCache {
	public final static ExecutorService executor;
	public final static ConcurrentHashMap<String, BattleInfo> cache;

	static {
		executor = BuddySync.executor2;
		cache = BuddyCache.buddies;
		new HashMap<>();
		new HashMap<>();
	}

	public static Bitmap getBitmap(String userId) {
		return app.core.BitmapCache.bitmapCache.get(userId);
	}
}
