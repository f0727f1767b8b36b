/*
 * Receives the result of a buddy fetch started by AvatarLoader. On code 0 only, it reruns
 * loadAvatar on the UI thread through AvatarRetryTask, with the same activity, view and shape.
 */
package app.battle;

import android.app.Activity;
import android.widget.ImageView;

import app.recycler.ui.UpdateListener;

final class AvatarLoadCallback
		implements UpdateListener {

	@Override
	public final void onUpdate(int i, Object obj) {
		if (i == 0) {
			activity.runOnUiThread(new AvatarRetryTask(this));
		}
	}

	AvatarLoadCallback(
			AvatarLoader loader,
			Activity activity,
			ImageView imageview,
			boolean isCircular) {
		this.loader = loader;
		this.activity = activity;
		view = imageview;
		circular = isCircular;
	}

	final AvatarLoader loader;
	final Activity activity;
	final ImageView view;
	final boolean circular;
}
