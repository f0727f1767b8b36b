/*
 * Delivers a permission result to the listener held in PermissionActivity: code 0 reports 0, any
 * other code reports 195, and exceptions thrown during delivery are printed.
 */
package app.main;

import com.renlevik.plugin.moxi.PermissionActivity;

public final class PermissionResultRunnable implements Runnable {
	public final int code;

	public PermissionResultRunnable(int code) {
		this.code = code;
	}

	@Override
	public final void run() {
		try {
			if (code == 0) {
				if (PermissionActivity.resultListener != null)
					PermissionActivity.resultListener.onTaskUpdate(0, null);
			} else {
				PermissionActivity.resultListener.onTaskUpdate(195, null);
			}
		} catch (Exception ex) { ex.printStackTrace(); }
	}
}
