package app.main;

import app.common.AppUtils;

/**
 * Closes the waiting dialog on the UI thread once a request has answered.
 */
public final class UiRunnable implements Runnable {
	/**
	 * It holds no state, so one shared instance serves every caller.
	 */
	public static final UiRunnable INSTANCE = new UiRunnable();

	private UiRunnable() {
	}

	@Override
	public final void run() {
		AppUtils.dismissWaitingDialog();
	}
}
