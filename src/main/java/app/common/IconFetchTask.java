/*
 * Downloads a resource into the cache directory and reports the result through the listener, with
 * kind choosing the flow. Kind 0 names the file by hashing the URL and downloads it. Every other
 * kind fetches the bytes itself and writes them to a cache file named by the key, holding the key
 * in a shared pending set meanwhile. Success reports code 0 with the file name or key. Failure
 * reports 195 with null, except in kind 0, which only logs.
 */
package app.common;

import android.util.Log;

import app.battle.BuddyCache;
import app.recycler.ui.UpdateListener;
import live.aha.chat.TrackingInstant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;

public final class IconFetchTask implements Runnable {
    public final int kind;
    public final String key;
    public final UpdateListener callback;

    public IconFetchTask(String str, UpdateListener updateListener, int k) {
        this.kind = k;
        this.key = str;
        this.callback = updateListener;
    }

    public final void run() {
        byte[] data;
        OutputStream bos;
        switch (kind) {
            case 0:
                try {
                    // The cache file name is the MD5 of the URL, so the same URL always maps to
                    // the same file.
                    String name = app.filters.AppUtils.md5(this.key);
                    AppUtils.downloadFile(RemoteConfig.cacheDir, name, this.key);
                    this.callback.onUpdate(0, name);
                    // The URL leaves pendingUrls whether the download succeeds or throws; if the
                    // listener itself throws, the catch block still removes it.
                    AppUtils.pendingUrls.remove(this.key);
                    return;
                } catch (Exception e) {
                    util.AppUtils.logError("BaseCrossing", e);
                    AppUtils.pendingUrls.remove(this.key);
                    return;
                }
            case 1:
                HashSet<String> pendingSet = TrackingInstant.pendingKeys;
                // The key stays in the shared pending set while the fetch runs and is removed on
                // every exit path.
                pendingSet.add(this.key);
                try {
                    data = util.AppUtils.fetchBinaryResource(this.key);
                    // Null or empty data counts as failure: the key is released and the listener
                    // gets 195 before returning, and no file is written.
                    if (data == null || data.length == 0) {
                        Log.e("Tracking", "ERROR in get data is null!!!");
                        pendingSet.remove(this.key);
                        // 195 reports the failed fetch to the listener
                        try {
                            this.callback.onUpdate(195, null);
                        } catch (Exception e) {
                        }
                        return;
                    }
                    File file = new File(RemoteConfig.cacheDir, this.key);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // An existing file is overwritten, since FileOutputStream truncates it on
                    // open.
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    bos.write(data);
                    bos.close();
                } catch (Exception e) {
                    // Listener exceptions are swallowed here and below, so removing the pending
                    // key still happens afterward.
                    try {
                        this.callback.onUpdate(195, null);
                    } catch (Exception e2) {
                    }
                    util.AppUtils.logErrorMessage("Tracking", "ERROR in _fetchUserIcon", e);
                    TrackingInstant.pendingKeys.remove(this.key);
                    return;
                }
                try {
                    // Success is reported only after the file is written and closed, passing the
                    // key, which is also the cache file name.
                    this.callback.onUpdate(0, this.key);
                } catch (Exception e) {
                }
                TrackingInstant.pendingKeys.remove(this.key);
                return;
            // Same flow as kind 1 but uses the 10-second fetch and tracks the key in
            // BuddyCache.pendingHiNos instead.
            default:
                HashSet<String> blockedSet = BuddyCache.pendingHiNos;
                blockedSet.add(this.key);
                try {
                    data = util.AppUtils.fetchBinaryResource10s(this.key);
                    if (data == null || data.length == 0) {
                        Log.e("Tracking", "ERROR in get data is null!!!");
                        blockedSet.remove(this.key);
                        try {
                            this.callback.onUpdate(195, null);
                        } catch (Exception e) {
                        }
                        return;
                    }
                    File file = new File(RemoteConfig.cacheDir, this.key);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    bos.write(data);
                    bos.close();
                } catch (Exception e) {
                    try {
                        this.callback.onUpdate(195, null);
                    } catch (Exception e2) {
                    }
                    util.AppUtils.logErrorMessage("Tracking", "ERROR in _fetchUserIcon", e);
                    BuddyCache.pendingHiNos.remove(this.key);
                    return;
                }
                try {
                    this.callback.onUpdate(0, this.key);
                } catch (Exception e) {
                }
                BuddyCache.pendingHiNos.remove(this.key);
                return;
        }
    }
}
