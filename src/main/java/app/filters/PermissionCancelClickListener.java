/*
 * Handles the Cancel button of the permission-denied dialog. It dismisses the dialog and finishes
 * the pending request with result 2, which delivers that result to the registered callback and
 * unregisters it.
 */
package app.filters;

import android.app.Dialog;
import android.view.View;

final class PermissionCancelClickListener implements View.OnClickListener {
    final PermissionHelper helper;
    final Dialog dialog;
    final int requestCode;

    PermissionCancelClickListener(PermissionHelper helper, Dialog dialog, int requestCode) {
        this.helper = helper;
        this.dialog = dialog;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        this.helper.finishRequest(this.requestCode, 2);
    }
}
