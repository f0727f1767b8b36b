package com.renlevik.plugin.moxi;

import app.filters.AppUtils;

/**
 * The call request failed in a way the screen has no answer for: says so and closes the screen.
 */
final class UnknownErrorRunnable implements Runnable {

    final MoxiActivity activity;

    UnknownErrorRunnable(MoxiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The toast is shown before finishing, and a toast stays on screen after its activity
        // closes.
        AppUtils.showShortToastResId(activity, R.string.error_try_later);
        activity.finish();
    }
}
