/*
 * Sets a view's visibility and then starts an animation on it, like ShowHideViewTask but with the
 * modes swapped: mode 0 hides the view as INVISIBLE and any other mode makes it VISIBLE.
 */
package app.call;

import android.view.View;
import android.view.animation.Animation;

public final class HideShowViewTask implements Runnable {
    public final int mode;
    public final View view;
    public final Animation animation;

    public HideShowViewTask(View view, Animation animation, int mode) {
        this.mode = mode;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                View view = this.view;
                Animation animation = this.animation;
                try {
                    // Visibility is set before the animation starts. Any exception, such as one
                    // from a null view, is swallowed and the task just ends.
                    view.setVisibility(View.INVISIBLE);
                    view.startAnimation(animation);
                } catch (Exception exception) {
                }
                return;
            }
            default: {
                View view = this.view;
                Animation animation = this.animation;
                try {
                    view.setVisibility(View.VISIBLE);
                    view.startAnimation(animation);
                } catch (Exception exception) {
                }
            }
        }
    }
}
