/*
 * Finishes the MatchFlipActivity whenever the dialog it is attached to is dismissed, whether by a
 * button, a cancel or code.
 */
package live.alohanow;

import android.content.DialogInterface;

final class DismissFinishListener implements DialogInterface.OnDismissListener {
    final MatchFlipActivity activity;

    DismissFinishListener(MatchFlipActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface unused) {
        this.activity.finish();
    }
}
