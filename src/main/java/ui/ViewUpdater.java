package ui;

import android.widget.TextView;

import app.common.RemoteConfig;

import java.util.concurrent.ExecutorService;

public final class ViewUpdater {

	
	/**
	 * Shows RemoteConfig.savedVersion as the count. A null view is ignored.
	 */
	public static void showCount(TextView tv) {
		if (tv == null) {
			return;
		}
		GiftCache cache = GiftCache.instance;
		ExecutorService exe = ChatCache.executor;
		int cnt = RemoteConfig.savedVersion;
		tv.setText(String.valueOf(cnt));
	}
}
