/*
 * Sets a view's visibility and then starts an animation on it: mode 0 makes it VISIBLE and any
 * other mode INVISIBLE. AnimationDelayTask posts it to the UI thread with one of these modes.
 */
package app.call;

import android.view.View;
import android.view.animation.Animation;

public final class ShowHideViewTask implements Runnable {
    public final int mode;
    public final View view;
    public final Animation animation;

    public ShowHideViewTask(View view, Animation animation, int mode) {
        this.mode = mode;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                View v = this.view;
                Animation a = this.animation;
                try {
                    // Any exception here, for example from a null view, is swallowed.
                    v.setVisibility(View.VISIBLE);
                    v.startAnimation(a);
                } catch (Exception exception) {
                }
                return;
            }
            default: {
                View v = this.view;
                Animation a = this.animation;
                try {
                    v.setVisibility(View.INVISIBLE);
                    v.startAnimation(a);
                } catch (Exception exception) {
                }
            }
        }
    }
}
