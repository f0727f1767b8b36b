/*
 * Runs after the animation ends. It removes the animated image from its layout, resets the
 * background to transparent if a colour was set, and then notifies the completion callback. Any
 * exception is printed rather than propagated, which also skips the later steps.
 */
package app.common;

import android.graphics.Color;

final class RemoveViewTask implements Runnable {
    final AnimationEndListener owner;

    RemoveViewTask(AnimationEndListener l) {
        this.owner = l;
    }

    @Override
    public void run() {
        try {
            owner.task
                .layout.removeView(owner.view);
            BitmapAnimateTask task = owner.task;
            if (task.backgroundColor != 0) {
                owner.task
                    .layout.setBackgroundColor(Color.TRANSPARENT);
            }
            AppUtils.Callback cb = owner.task
                .callback;
            if (cb != null) {
                cb.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
