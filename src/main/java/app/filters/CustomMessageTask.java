package app.filters;

import android.app.Activity;

/**
 * Shows a toast text on the UI thread for AppUtils' off-thread callers: kind 0 long, any other
 * kind short.
 */
final class CustomMessageTask implements Runnable {
    private final Activity activity;
    private final String text;
    private final int kind;

    /**
     * Must be posted to the UI thread, for example with runOnUiThread.
     */
    CustomMessageTask(Activity activity, String text, int kind) {
        this.activity = activity;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 0 gives a short toast.
        if (kind == 0) {
            AppUtils.showLongToastSafe(activity, text);
        } else {
            AppUtils.showShortToastSafe(activity, text);
        }
    }
}
