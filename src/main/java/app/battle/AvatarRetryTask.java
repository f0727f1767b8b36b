/*
 * Reruns AvatarLoader.loadAvatar with the activity, view and shape held by the callback, printing
 * any exception instead of letting it escape.
 */
package app.battle;

final class AvatarRetryTask
		implements Runnable {

	@Override
	public final void run() {
		try {
			callback.loader.loadAvatar(callback.activity, callback.view, callback.circular);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	AvatarRetryTask(
			AvatarLoadCallback avatarloadcallback) {
		callback = avatarloadcallback;
	}

	final AvatarLoadCallback callback;
}
