/*
 * Delays a show or hide animation by 100 ms. run() sleeps on whichever thread executes it, then
 * posts a ShowHideViewTask to the activity's UI thread. Mode 0 makes the view visible and any
 * other mode makes it invisible, before the animation starts.
 */
package app.call;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

public final class AnimationDelayTask implements Runnable {
    public final int mode;
    public final Activity activity;
    public final View view;
    public final Animation animation;

    public AnimationDelayTask(Activity activity, View view, Animation animation, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                Activity activity = this.activity;
                View view = this.view;
                Animation animation = this.animation;
                try {
                    // Sleeping blocks the current thread. An interruption falls into the empty
                    // catch, so nothing is posted.
                    Thread.sleep(100);
                    activity.runOnUiThread(new ShowHideViewTask(view, animation, 0));
                } catch (Exception exception) {
                }
                return;
            }
            default: {
                Activity activity = this.activity;
                View view = this.view;
                Animation animation = this.animation;
                try {
                    Thread.sleep(100);
                    activity.runOnUiThread(new ShowHideViewTask(view, animation, 1));
                } catch (Exception exception) {
                }
            }
        }
    }
}
