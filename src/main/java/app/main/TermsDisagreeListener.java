package app.main;

import android.content.DialogInterface;

import com.renlevik.plugin.moxi.MoxiActivity;

/**
 * Disagree on the terms dialog: closes the dialog and the screen.
 */
public final class TermsDisagreeListener implements DialogInterface.OnClickListener {
	public final MoxiActivity activity;

	public TermsDisagreeListener(MoxiActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The dialog is dismissed before finishing so its window isn't left attached to a
		// finishing activity.
		activity.finish();
	}
}
