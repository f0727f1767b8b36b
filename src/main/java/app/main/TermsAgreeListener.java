package app.main;

import android.content.DialogInterface;

import com.renlevik.plugin.moxi.MoxiActivity;

/**
 * Agree on the terms dialog: only closes the dialog.
 */
public final class TermsAgreeListener implements DialogInterface.OnClickListener {
	public final MoxiActivity activity;

	public TermsAgreeListener(MoxiActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// dismiss() does not fire the dialog's cancel listener, so the screen is not finished.
		dialog.dismiss();
	}
}
