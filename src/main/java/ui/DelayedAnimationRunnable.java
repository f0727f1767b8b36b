/*
 * Runnable for a background thread that waits 100 ms and then posts a view animation task to the
 * activity's UI thread. Mode 0 posts HideShowViewTask and any other mode posts CallbackRunnable,
 * both with 1.
 */
package ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import live.brainbattle.CallbackRunnable;
import app.call.HideShowViewTask;

public final class DelayedAnimationRunnable implements Runnable {
	public final Activity activity;
	public final View view;
	public final Animation animation;
	public final int mode;
	
	public DelayedAnimationRunnable(Activity act, View v, Animation ani, int m) {
		mode = m;
		activity = act;
		view = v;
		animation = ani;
	}
	
	
	@Override
	public final void run() {
		if (mode == 0) {
			try {
				// The sleep blocks whatever thread runs this. An interruption or any other
				// exception skips the posting silently.
				Thread.sleep(100L);
				activity.runOnUiThread(new HideShowViewTask(view, animation, 1));
			} catch (Exception e) {}
		} else {
			try {
				Thread.sleep(100L);
				activity.runOnUiThread(new CallbackRunnable(view, animation, 1));
			} catch (Exception e) {}
		}
	}

}
