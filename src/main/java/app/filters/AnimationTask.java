/*
 * Runs on a worker thread to load a named animation from a folder's JSON resources and start it on
 * a view. It reads the JSON with the player's activity, fetches the frame drawable and the view
 * animation, then switches to the passed activity's UI thread to bind and start them. When the
 * view animation ends the view is hidden and, if finishOnEnd is set, the activity is finished. A
 * missing drawable is reported through the callback with code 195, while an exception shows an
 * error toast and still honours finishOnEnd.
 */
package app.filters;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import app.recycler.ui.UpdateListener;
import util.AppUtils;

final class AnimationTask implements Runnable {
    final String folder, animationName;
    final UpdateListener callback;
    final Activity activity;
    final View view;
    final AnimationPlayer player;
    final boolean finishOnEnd;

    @Override
    public final void run() {
        try {
            JSONResourceReader reader = new JSONResourceReader(player.activity, folder);
            // Called once on this reader before loadDrawable and loadViewAnimation look anything
            // up by name.
            reader.loadJsonString();
            final AnimationDrawable drawable = reader.loadDrawable(animationName, false);
            // A null drawable ends the task without touching the view or finishing the activity,
            // even when finishOnEnd is set; only the callback hears of it.
            if (drawable == null) {
                Log.e("AnimMgr", "ERROR in start animation!!!");
                callback.onUpdate(195, null);
                return;
            }
            final AnimationSet animationSet = reader.loadViewAnimation(animationName);
            // View changes belong on the UI thread, so binding and starting are posted there; the
            // loaded objects are final so the inner Runnable can capture them.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationPlayer.AnimationBinding binding = new AnimationPlayer.AnimationBinding(animationSet, drawable, view);
                    binding.animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Once the view animation ends the view is hidden and the activity is
                            // finished only if finishOnEnd is set; nothing here stops the frame
                            // drawable.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setVisibility(View.INVISIBLE);
                                    if (finishOnEnd) {
                                        activity.finish();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    AnimationPlayer.AnimationBinding.start(binding);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown on this worker thread reach this handler; ones raised inside
            // the posted UI Runnables are not caught here.
            AppUtils.logErrorMessage("AnimMgr", "ERROR show animation", e);
            // The toast is posted through the player's activity, while finishing uses the activity
            // passed to this task.
            player.activity.runOnUiThread(new ErrorToastTask(activity));
            if (finishOnEnd) {
                activity.finish();
            }
        }
    }

    AnimationTask(AnimationPlayer player, String folder, String animationName, UpdateListener callback, Activity activity, View view, boolean finishOnEnd) {
        this.player = player;
        this.folder = folder;
        this.animationName = animationName;
        this.callback = callback;
        this.activity = activity;
        this.view = view;
        this.finishOnEnd = finishOnEnd;
    }
}
