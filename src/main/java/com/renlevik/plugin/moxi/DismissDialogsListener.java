/*
 * Click listener that dismisses two dialogs together, the Dialog first and then the
 * DialogInterface, so one button closes both of them.
 */
package com.renlevik.plugin.moxi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

final class DismissDialogsListener implements View.OnClickListener {

    final Dialog dialog;
    final DialogInterface secondDialog;

    DismissDialogsListener(Dialog dialog, DialogInterface dialogInterface) {
        this.dialog = dialog;
        this.secondDialog = dialogInterface;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        secondDialog.dismiss();
    }
}
