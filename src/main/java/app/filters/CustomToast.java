package app.filters;

import android.content.Context;
import android.widget.Toast;

/**
 * The toast that AppUtils.makeToast builds by hand on API 25 from the platform's
 * transient_notification layout; the caller sets its view and duration.
 */
final class CustomToast extends Toast {
    CustomToast(Context context) {
        // Only Toast's constructor runs. The toast has no view until the caller sets one.
        super(context);
    }
}
