/*
 * Click listener that only dismisses the dialog it holds, used here as a Cancel button.
 */
package app.call;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener2 implements View.OnClickListener {

    public final AlertDialog dialog;

    public DismissClickListener2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
