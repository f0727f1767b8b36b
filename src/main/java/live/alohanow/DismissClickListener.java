package live.alohanow;

import android.view.View;

/**
 * Only dismisses the dialog.
 */
final class DismissClickListener implements View.OnClickListener {
    final androidx.appcompat.app.f dialog;

    DismissClickListener(androidx.appcompat.app.f dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View unused) {
        this.dialog.dismiss();
    }
}
