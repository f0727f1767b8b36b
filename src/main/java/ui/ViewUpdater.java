/*
 * Shows RemoteConfig.savedVersion as text in the given view and does nothing for a null view.
 */
package ui;

import android.widget.TextView;

import app.common.RemoteConfig;

public final class ViewUpdater {

	
	public static void showCount(TextView tv) {
		if (tv == null) {
			return;
		}
		int cnt = RemoteConfig.savedVersion;
		tv.setText(String.valueOf(cnt));
	}
}
