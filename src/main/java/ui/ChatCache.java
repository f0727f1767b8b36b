/*
 * Shared static state for chat lookups: an executor taken from BuddyDataHelper, a concurrent buddy
 * cache keyed by id, and a set of icon keys being fetched. It also has pass-throughs to
 * BitmapCache and ConnectionState.
 */
package ui;

import android.graphics.Bitmap;

import app.buddy.Buddy;
import live.alohanow.BuddyDataHelper;
import app.request.ConnectionState;
import app.core.BitmapCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public final class ChatCache {
    public static final ExecutorService executor = BuddyDataHelper.executor3;
	public static final ConcurrentHashMap<String, Buddy> buddyCache = new ConcurrentHashMap<>();
	/**
	 * Holds icon keys whose download is in progress. UserIconTask adds a key when it starts and
	 * removes it on every exit, and fetchUserIcon skips keys found here.
	 */
	public static final HashSet<String> fetchingIds;

	static {
		new HashMap<>();
		new HashMap<>();
		fetchingIds = new HashSet<>();
	}
	
	public static Bitmap loadBitmap(String key) {
		return BitmapCache.get(key);
	}
	
	public static boolean isConnected() {
		// Counts as connected whenever the host has handed a session key.
		return ConnectionState.hasSession();
	}
}
