/*
 * Click listener that closes the alert dialog it was built with; it holds no other state.
 */
package app.battle;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissClickListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        androidx.appcompat.app.AlertDialog dialog = this.dialog;
        dialog.dismiss();
    }
}
