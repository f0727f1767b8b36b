/*
 * Runs one deferred action chosen by opcode, casting target and argument to the types that case
 * needs: submitting a report, hiding a view and starting its animation, downloading a file for a
 * listener, or reporting a critical video chat error. The two-argument constructor always selects
 * the download case.
 */
package live.brainbattle;

import android.view.View;
import android.view.animation.Animation;

import app.battle.BuddyCache;

import app.common.AppUtils;

import app.common.RemoteConfig;

import app.recycler.ui.UpdateListener;


public final class CallbackRunnable implements Runnable {
	
	public final int    opcode;
	public final Object target;
	public final Object argument;
	
	@Override
	public final void run() {
		switch (opcode) {
		case 0:
			ReportDialogHelper.ReportAbuseDialog.submitReport((ReportDialogHelper.ReportAbuseDialog)target, (String)argument);
			return;
		case 1: {
			View view = (View)target;
			Animation animation = (Animation)argument;
			try {
				view.setVisibility(View.INVISIBLE);
				view.startAnimation(animation);
			} catch (Exception e) {
			}
			return;
		}
		case 2: {
			String hash = (String)argument;
			UpdateListener listener = (UpdateListener)target;
			try {
				// The local file name is the md5 of the hash. The listener gets result 0 and that
				// name, and only then is the hash dropped from BuddyCache.pendingHiNos, so a
				// failed download leaves it pending.
				String path = app.filters.AppUtils.md5(hash);
				AppUtils.downloadFile(RemoteConfig.cacheDir, path, hash);
				listener.onUpdate(0, path);
				BuddyCache.pendingHiNos.remove(hash);
			} catch (Exception e) {
				util.AppUtils.logError("Tracking", e);
			}
			return;
		}
		// Any other opcode treats target as a BattleVideoChat and argument as the error text.
		default:
			BattleVideoChat.onCriticalError((BattleVideoChat)target, (String)argument);
			return;
		}
		
	}
	
	public CallbackRunnable(Object handler, Object text, int opcode) {
		this.opcode = opcode;
		target      = handler;
		argument    = text;
	}
	
	public CallbackRunnable(String hash, UpdateListener l) {
		opcode   = 2;
		argument = hash;
		target   = l;
	}
	
}
