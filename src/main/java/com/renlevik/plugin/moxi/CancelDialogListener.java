/*
 * Cancelling any dialog this listener is attached to cancels the dialog stored at construction;
 * the dialog passed to onCancel is ignored.
 */
package com.renlevik.plugin.moxi;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

    final DialogInterface dialog;

    CancelDialogListener(DialogInterface dialogInterface) {
        this.dialog = dialogInterface;
    }

    @Override
    public final void onCancel(DialogInterface i) {
        dialog.cancel();
    }
}
