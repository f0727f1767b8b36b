/*
 * Starts a frame animation on a view by handing the work to an AnimationTask on a new thread,
 * which loads the drawable and view animation and then, on the UI thread, builds an
 * AnimationBinding and starts it. The binding ties the three pieces together: creating it installs
 * the drawable as the view's background, and start plays the drawable and then the view animation.
 */
package app.filters;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationSet;

import app.recycler.ui.UpdateListener;

public final class AnimationPlayer {
    final Activity activity;

    public AnimationPlayer(Activity activity) {
        this.activity = activity;
        NotificationManager service = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The passed activity is the one whose UI thread plays the animation and that may be finished,
     * while this.activity is the one AnimationTask uses to read the JSON resources.
     */
    public final void startAnimation(String animationName, View view, Activity activity, String folder, boolean finishOnEnd, UpdateListener callback) {
        Runnable runnable = new AnimationTask(this, folder, animationName, callback, activity, view, finishOnEnd);
        // A fresh thread per call, so this returns at once; the outcome shows up on the view,
        // through the callback or as the activity finishing.
        new Thread(runnable).start();
    }

    static final class AnimationBinding {
        final AnimationSet animationSet;
        private final AnimationDrawable drawable;
        private final View view;

        AnimationBinding(AnimationSet animationSet, AnimationDrawable drawable, View view) {
            this.animationSet = animationSet;
            this.drawable = drawable;
            this.view = view;
            // Because the background is set here, a binding has to be built on the UI thread, as
            // AnimationTask does.
            view.setBackgroundDrawable(drawable);
        }

        /**
         * Starts the frame drawable first, then the view animation whose listener AnimationTask
         * attaches before calling this.
         */
        static void start(AnimationBinding value) {
            value.drawable.start();
            value.view.startAnimation(value.animationSet);
        }
    }
}
