/*
 * Dialog dismiss listener that, however the dialog closes, passes the activity captured at
 * construction to ReportDialogHelper.finishActivity.
 */
package app.battle;

import android.app.Activity;
import android.content.DialogInterface;

import live.brainbattle.ReportDialogHelper;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;

    public ActivityDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ReportDialogHelper.finishActivity(this.activity);
    }
}
