/*
 * Click handler that opens the app's market page for the given activity and then dismisses the
 * dialog it was built with.
 */
package app.main;

import android.view.View;

import com.renlevik.plugin.moxi.MoxiMainActivity;

import androidx.appcompat.app.AlertDialog;
import app.common.AppUtils;

public final class ConfirmClickListener implements View.OnClickListener {
	public final MoxiMainActivity activity;
	public final AlertDialog dialog;

	public ConfirmClickListener(MoxiMainActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		AppUtils.openMarketPage(activity);
		dialog.dismiss();
	}
}
