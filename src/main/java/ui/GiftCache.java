/*
 * Loads gift data by URL from three tiers: an in-memory map, a cache-directory file named by the
 * URL's md5, and finally a network fetch on ChatCache's executor. A fetch first stores null for
 * the URL, so concurrent loads return null without starting another download. It then fills the
 * map and the file and notifies the listener with code 0. The class also looks up buddies through
 * ChatCache.buddyCache and queues user-icon downloads as UserIconTask.
 */
package ui;

import android.content.ContentResolver;
import android.content.Context;

import app.buddy.Buddy;
import app.recycler.ui.UpdateListener;
import live.alohanow.BuddyDataHelper;
import app.common.RemoteConfig;
import app.api.GiftFetchTask;
import util.AppUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public final class GiftCache {
	/**
	 * Created lazily. getInstance checks and sets it without locking, and the constructor also
	 * assigns it.
	 */
	public static GiftCache instance;
	/**
	 * A plain HashMap is written by fetchGift on executor threads and read by loadGift, so every
	 * access is synchronized on the map.
	 */
	private final HashMap<String, byte[]> cache = new HashMap<>();

	static {
		new HashSet<>();
	}
	
	public static GiftCache getInstance() {
		if (instance == null) {
			instance = new GiftCache();
		}
		return instance;
	}
	
	/**
	 * Returns the buddy from ChatCache.buddyCache or, on a miss, reads it through BuddyDataHelper
	 * and caches it under its own buddyId. Returns null when the buddy is not found or on any
	 * exception; a null buddyId makes the concurrent map throw, which also ends in null.
	 */
	public static Buddy getBuddyByHiNo(Context context, String buddyId) {
		Buddy buddy = null;
		
		try {
			if (ChatCache.buddyCache.containsKey(buddyId)) {
				buddy = ChatCache.buddyCache.get(buddyId);
			} else {
				ContentResolver resolver = context.getContentResolver();
				// A second get after the containsKey miss picks up an entry another thread added
				// in between.
				buddy = ChatCache.buddyCache.get(buddyId);
				if (buddy == null) {
					buddy = BuddyDataHelper.retrieveBuddy(resolver, buddyId);
					if (buddy != null) {
						ChatCache.buddyCache.put(buddy.buddyId, buddy);
					}
				}
			}
		} catch (Exception e) {
			AppUtils.logErrorMessage("IMWrap", "ERROR in getBuddyByHiNo", e);
			return null;
		}
		return buddy;
	}
	
	private GiftCache() {
		Collections.newSetFromMap(new ConcurrentHashMap<>());
		new ConcurrentHashMap<>();
		Collections.newSetFromMap(new ConcurrentHashMap<>());
		instance = this;
	}
	
	/**
	 * Returns the bytes if they are already in memory or on disk. Otherwise it returns null and,
	 * when online, starts a background fetch; once the listener gets onUpdate(0, null), a new call
	 * finds the data in memory.
	 */
	public byte[] loadGift(Context context, String url, UpdateListener listener) {
		
		synchronized (cache) {
			// A key present with a null value means a fetch is in progress, so null is returned
			// and no second fetch starts.
			if (cache.containsKey(url)) {
				return cache.get(url);
			}
		}
		
		
		// The name comes from md5 of the URL. The same File object is passed to the fetch task, so
		// the download lands where this lookup reads.
		final File file = new File(RemoteConfig.cacheDir, app.filters.AppUtils.md5(url));
		
		if (file.exists()) {
			try {
				InputStream input = new BufferedInputStream(new FileInputStream(file));
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[256];
				int size = 0;
				// read returns -1 at end of stream, and the data is copied in 256-byte chunks; for
				// example, a 600-byte file takes reads of 256, 256 and 88.
				while ( (size=input.read(buffer)) > -1) {
					output.write(buffer, 0, size);
				}
				output.flush();
		        final byte[] data = output.toByteArray();
		        synchronized (cache) {
		        	cache.put(url, data);
		        }
				
				
				input.close();
				output.close();
				
				return data;
			} catch (FileNotFoundException e) {
				// After a read failure, control falls through to the network check and a fresh
				// fetch.
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		
		// Offline with nothing cached, null is returned without starting a fetch.
		if (!app.filters.AppUtils.isNetworkConnected(context)) {
			return null;
		}
		
		// The caller gets null now and learns of the data only through the listener.
		ChatCache.executor.execute(new GiftFetchTask(this, url, file, listener, 1));
		
		return null;
	}
	
	/**
	 * Marks the URL as pending with null, then stores the data, writes the file and notifies. On
	 * empty or failed data the pending null is removed so a later load fetches again.
	 */
	public static void fetchGift(GiftCache cache, String url, File file, UpdateListener listener) {
		synchronized (cache.cache) {
			cache.cache.put(url, null);
		}
		
		try {
			byte[] data = AppUtils.fetchBinaryResourceA(url);
			// An empty array is treated as a failure, the same as null.
			if (data != null && data.length > 0) {
				// a) keep the data in memory
				synchronized (cache.cache) {
					cache.cache.put(url, data);
				}
				// b) write to file
				FileOutputStream output = new FileOutputStream(file);
				// The bytes are already in the map before the file is written. If the write
				// throws, dropPending keeps them because the entry is no longer null, but the
				// listener is not notified.
				output.write(data);
				output.close();
				// c) notify
				listener.onUpdate(0, null);
			} else {
				cache.dropPending(url);
			}
		} catch (Exception e) {
			AppUtils.logErrorMessage("IMWrap", "ERROR in fetchGift", e);
			cache.dropPending(url);
		}
	}
	
	/**
	 * Removes the entry only while it is still the pending null, so data already stored for the
	 * URL is kept.
	 */
	private void dropPending(String url) {
		synchronized (cache) {
			if (cache.get(url) == null) {
				cache.remove(url);
			}
		}
	}
	
	/**
	 * Returns true only when a UserIconTask was queued. It returns false for a null or empty key,
	 * a key already in fetchingIds, or no network.
	 */
	public final boolean fetchUserIcon(Context context, String icon, UpdateListener listener) {
		if (icon == null || icon.length() == 0) {
			return false;
		}
		
		if (ChatCache.fetchingIds.contains(icon)) {
			return false;
		}
		
		if (!app.filters.AppUtils.isNetworkConnected(context)) {
			return false;
		}
		
		// The icon string serves both as the download key and as the file name under cacheDir.
		ChatCache.executor.execute(new UserIconTask(icon, listener));
		return true;
	}
}
