/*
 * Runnable that shows a short "ERROR" toast on the given activity, meant for posting to its UI
 * thread as AnimationTask does.
 */
package app.filters;

import android.app.Activity;

public final class ErrorToastTask implements Runnable {
    public final Activity activity;
    public ErrorToastTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppUtils.showShortToastSafe(activity, "ERROR");
    }
}
