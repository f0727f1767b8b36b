package app.main;

import android.content.Intent;
import android.view.View;

import com.renlevik.plugin.moxi.MoxiActivity;

/**
 * OK on "please launch from SayHi": opens the host app, then closes this screen.
 */
public final class LaunchOkListener implements View.OnClickListener {
	public final MoxiActivity activity;

	public LaunchOkListener(MoxiActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.velbetro.sayhi");
		// Null when the host app is not installed; the screen still closes, with nothing opened.
		if (intent != null) {
			activity.startActivity(intent);
		}
		activity.finish();
	}
}
