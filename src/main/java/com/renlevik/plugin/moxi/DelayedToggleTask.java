/*
 * Runnable that calls MoxiChatActivity.acquireWakeLock with the inverse of its stored flag, and
 * prints any exception instead of letting it escape.
 */
package com.renlevik.plugin.moxi;

final class DelayedToggleTask implements Runnable {

    final MoxiChatActivity activity;
    final boolean enabled;

    @Override
    public final void run() {
        try {
            // Because of the negation, a task built with true calls acquireWakeLock with false.
            MoxiChatActivity.acquireWakeLock(activity, !enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    DelayedToggleTask(MoxiChatActivity activity, boolean z) {
        this.activity = activity;
        this.enabled = z;
    }
}
