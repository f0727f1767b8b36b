/*
 * Click listener that dismisses its dialog and opens the app's store listing with an ACTION_VIEW
 * intent.
 */
package live.brainbattle;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MarketOpenListener implements View.OnClickListener {
    final Dialog  dialog;
    final MainActivityInstant  instant;

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Activity base = instant;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=live.brainbattle"));
            base.startActivity(intent);
            // The activity finishes only when startActivity succeeds; if no app can handle the
            // URI, the exception is printed and the activity stays open.
            base.finish();
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    MarketOpenListener(MainActivityInstant instant, Dialog dialog) {
        this.instant = instant;
        this.dialog = dialog;
    }
}
