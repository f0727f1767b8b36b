/*
 * Click listener that forwards the activity, callback and dialog captured at construction to
 * ReportDialogHelper.runPendingUpdate.
 */
package app.battle;

import android.app.Activity;
import android.view.View;

import app.recycler.ui.UpdateListener;
import live.brainbattle.ReportDialogHelper;

public final class DialogButtonListener implements View.OnClickListener {
    public final Activity activity;
    public final UpdateListener callback;
    public final androidx.appcompat.app.AlertDialog dialog;

    public DialogButtonListener(Activity activity, UpdateListener callback, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        ReportDialogHelper.runPendingUpdate(this.activity, this.callback, this.dialog);
    }
}
