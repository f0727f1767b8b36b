package app.main;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.renlevik.plugin.moxi.MoxiActivity;

import app.common.AppUtils;

/**
 * OK on MoxiActivity's "SayHi not installed" dialog: opens the market page, then closes the
 * dialog.
 */
public final class PermissionOkListener implements View.OnClickListener {
	public final MoxiActivity activity;
	public final AlertDialog dialog;

	public PermissionOkListener(MoxiActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		AppUtils.openMarketPage(activity);
		// dismiss() does not fire the cancel listener, so unlike a back press this leaves the
		// screen open after the market page opens.
		dialog.dismiss();
	}
}
