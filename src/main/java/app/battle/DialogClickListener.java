/*
 * View click listener that closes its AlertDialog. Both branches of the type switch dismiss the
 * same dialog, so type does not change the result.
 */
package app.battle;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int type;
    public final androidx.appcompat.app.AlertDialog dialog;

    public DialogClickListener(androidx.appcompat.app.AlertDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                androidx.appcompat.app.AlertDialog current = this.dialog;
                current.dismiss();
        }
    }
}
