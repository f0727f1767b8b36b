/*
 * Ties a dialog's dismissal to its MatchFlipActivityApp: however the dialog gets dismissed, the
 * activity is finished, so closing the dialog also leaves the screen.
 */
package app.call;

import android.content.DialogInterface;

import live.aha.chat.MatchFlipActivityApp;

/**
 * Finishes the activity when the dialog is dismissed.
 */
public final class MatchFlipDismissListener implements DialogInterface.OnDismissListener {

    public final MatchFlipActivityApp activityApp;

    public MatchFlipDismissListener(MatchFlipActivityApp activityApp) {
        this.activityApp = activityApp;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activityApp.finish();
    }
}
