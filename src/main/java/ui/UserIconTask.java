/*
 * Downloads one user icon on an executor thread and saves it under cacheDir using the key as the
 * file name. The key stays in ChatCache.fetchingIds while the task runs and is removed on every
 * exit path. On success the listener gets onUpdate(0, key), and it gets onUpdate(195, null) when
 * the data is empty or any step throws. Exceptions from the listener are swallowed.
 */
package ui;

import android.util.Log;

import app.recycler.ui.UpdateListener;
import app.common.RemoteConfig;
import util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;

final class UserIconTask implements Runnable {
	final String key;
	final UpdateListener listener;
	
	UserIconTask(String k, UpdateListener l) {
		key = k;
		listener = l;
	}
	

	@Override
	public final void run() {
		HashSet<String> requests = ChatCache.fetchingIds;
		requests.add(key);
		try {
			byte[] data = AppUtils.fetchBinaryResourceA(key);
			if (data != null && data.length > 0) {
				final File file = new File(RemoteConfig.cacheDir, key);
				// The canonical-path check turns a key such as ../x, which would resolve outside
				// the cache directory, into the failure path.
				if (!isInside(new File(RemoteConfig.cacheDir, "."), file)) {
					throw new IOException("icon path outside cache dir: " + key);
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				
				OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
				output.write(data);
				output.close();
			} else {
				Log.e("IMWrap", "ERROR in get data is null!!!");
				requests.remove(key);
				try {
					listener.onUpdate(195, null);
				} catch(Exception e1) {}
				return;
			}
		} catch (Exception e) {
			try {
				listener.onUpdate(195, null);
			} catch(Exception e1) {}
			AppUtils.logErrorMessage("IMWrap", "ERROR in _fetchUserIcon", e);
			ChatCache.fetchingIds.remove(key);
			return;
		}
		try {
			listener.onUpdate(0, key);
		} catch(Exception e1) {}
		ChatCache.fetchingIds.remove(key);
	}

	/**
	 * Appending the separator makes a sibling such as cache2 fail the prefix test against cache.
	 * Canonical paths resolve .. and symbolic links first, and a base of dir/. canonicalizes to
	 * dir itself.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
