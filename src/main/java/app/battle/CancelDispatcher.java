/*
 * Cancel listener that chooses its target by action. Action 0 casts the target to Activity for
 * ReportDialogHelper.finishActivityIfPending, and every other value casts it to
 * NotEnoughPointsDialog. The target must match the action, or the cast fails.
 */
package app.battle;

import android.app.Activity;
import android.content.DialogInterface;

import live.brainbattle.ReportDialogHelper;

public final class CancelDispatcher implements DialogInterface.OnCancelListener {
    public final int action;
    public final Object target;

    public CancelDispatcher(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (this.action) {
            case 0:
                ReportDialogHelper.finishActivityIfPending((Activity) this.target);
                return;
            default:
                NotEnoughPointsDialog.finishActivity((NotEnoughPointsDialog) this.target);
        }
    }
}
