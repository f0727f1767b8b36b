/*
 * Click handler that only dismisses the AlertDialog passed in. The clicked view is ignored, so one
 * instance can serve any button.
 */
package live.alohanow;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final androidx.appcompat.app.AlertDialog dialog;

    DismissClickListener(androidx.appcompat.app.AlertDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View unused) {
        this.dialog.dismiss();
    }
}
