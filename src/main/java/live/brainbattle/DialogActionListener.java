/*
 * Click listener that dismisses its dialog first and then calls showPlayAgain on the
 * MainActivityInstant.
 */
package live.brainbattle;

import android.app.Dialog;
import android.view.View;

final class DialogActionListener implements View.OnClickListener {
    final Dialog  dialog;
    final MainActivityInstant instant;
    DialogActionListener(MainActivityInstant instant_, Dialog dialog_) {
        instant = instant_;
        dialog = dialog_;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        instant.showPlayAgain();
    }
}
