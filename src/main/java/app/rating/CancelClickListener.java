/*
 * Click handler that cancels the Dialog owned by the given RateDialogFragment; RateDialogFragment
 * attaches it to its cancel button in edit mode.
 */
package app.rating;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final RateDialogFragment dialog;

    CancelClickListener(RateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.requireDialog().cancel();
    }

}
