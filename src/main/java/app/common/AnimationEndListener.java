/*
 * Listener that BitmapAnimateTask attaches to its animation. On start it posts a
 * BackgroundResetTask, but only when the background colour is nonzero. On end it posts a
 * RemoveViewTask. Both are posted to the task's layout, so they run on that layout's message
 * queue.
 */
package app.common;

import android.view.animation.Animation;
import android.widget.ImageView;

final class AnimationEndListener implements Animation.AnimationListener {

    final BitmapAnimateTask task;
    final ImageView view;

    AnimationEndListener(BitmapAnimateTask task, ImageView view) {
        this.task = task;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (task.backgroundColor != 0) {
            task.layout.post(new BackgroundResetTask(this));
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        task.layout.post(new RemoveViewTask(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
