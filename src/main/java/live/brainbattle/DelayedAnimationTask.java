/*
 * Shows a view with an animation after a 100 ms pause: run() sleeps on the calling thread, then
 * posts the visibility change and the animation to the activity's UI thread.
 */
package live.brainbattle;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

final class DelayedAnimationTask implements Runnable {
	final Activity  activity;
	final View      view;
	final Animation animation;
	
	@Override
	public final void run() {
		try {
			// An interrupt during the sleep lands in the outer catch, so nothing is posted.
			Thread.sleep(100);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						view.setVisibility(View.VISIBLE);
						view.startAnimation(animation);
					} catch (Exception e) {
					}
				}
			});
			
		} catch (Exception e) { }
	}
	
	DelayedAnimationTask(Activity act , View v, Animation a) {
		activity  = act;
		view      = v;
		animation = a;
	}
}
