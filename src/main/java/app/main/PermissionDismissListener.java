package app.main;

import android.content.DialogInterface;

import com.renlevik.plugin.moxi.MoxiActivity;

/**
 * Back on MoxiActivity's "SayHi not installed" dialog: closes the screen.
 */
public final class PermissionDismissListener implements DialogInterface.OnCancelListener {
	public final MoxiActivity activity;

	public PermissionDismissListener(MoxiActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Backing out counts as declining: no market page is opened, only the screen closes.
		activity.finish();
	}
}
