package app.main;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Back on the launch dialogs (kind 0: MoxiActivity, 1: MoxiMainActivity): closes the screen.
 */
public final class LaunchDismissListener implements DialogInterface.OnCancelListener {
	public final Activity activity;
	public final int kind;

	public LaunchDismissListener(Activity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Kind is not read; backing out of either launch dialog always ends the screen too.
		activity.finish();
	}
}
