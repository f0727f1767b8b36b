/*
 * When the dialog is cancelled, calls requestDelete on the owning MatchFlipPanel's reportTask,
 * which must be non-null at that moment.
 */
package live.alohanow;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final MatchFlipPanel owner;

    CancelListener(MatchFlipPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.reportTask.requestDelete();
    }
}
