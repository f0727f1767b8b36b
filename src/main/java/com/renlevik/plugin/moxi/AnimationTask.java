package com.renlevik.plugin.moxi;

import app.filters.AppUtils;

/**
 * The called user is not online (result 204): says so and closes the screen.
 */
final class AnimationTask implements Runnable {

    final MoxiActivity activity;

    AnimationTask(MoxiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppUtils.showShortToastResId(activity, R.string.user_not_online);
        // The toast is queued first and stays visible after the screen finishes.
        activity.finish();
    }
}
