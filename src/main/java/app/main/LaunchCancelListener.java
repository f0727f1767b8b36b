package app.main;

import android.app.Activity;
import android.view.View;

/**
 * Cancel button of the launch dialogs (kind 0: MoxiActivity, 1: MoxiMainActivity): closes the
 * screen.
 */
public final class LaunchCancelListener implements View.OnClickListener {
	public final Activity activity;
	public final int kind;

	public LaunchCancelListener(Activity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public final void onClick(View v) {
		// Kind is not read: both screens close the same way, whichever dialog was shown.
		activity.finish();
	}
}
