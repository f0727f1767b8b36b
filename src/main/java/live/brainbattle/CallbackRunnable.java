package live.brainbattle;

import android.view.View;
import android.view.animation.Animation;

import app.battle.BuddyCache;
import app.battle.BuddySync;

import common.CommonUtils;

import app.common.RemoteConfig;

import quiz.BattleInfo;

import app.recycler.ui.UpdateListener;

import util.AppUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Runs one action picked by opcode, using target and argument, whose types must match the opcode.
 */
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
			ExecutorService executor = BuddySync.executor2;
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
			ConcurrentHashMap<String, BattleInfo> buddies = BuddyCache.buddies;
			try {
				// The file is stored before the listener hears of the path. The hash is removed
				// from the blocked set only if storing succeeded.
				String path = AppUtils.getLocalPath(hash);
				CommonUtils.storeFile(RemoteConfig.cacheDir, path, hash);
				listener.onUpdate(0, path);
				BuddyCache.blocked.remove(hash);
			} catch (Exception e) {
				CommonUtils.logError("Tracking", e);
			}
			return;
		}
		// Any other opcode treats target as an AdapterAbstract and argument as its text.
		default:
			AdapterAbstract.applyText((AdapterAbstract)target, (String)argument);
			return;
		}
		
	}
	
	public CallbackRunnable(Object handler, Object text, int opcode) {
		this.opcode = opcode;
		target      = handler;
		argument    = text;
	}
	
	/**
	 * Shortcut for opcode 2: caches the file for hash and reports its local path to l.
	 */
	public CallbackRunnable(String hash, UpdateListener l) {
		opcode   = 2;
		argument = hash;
		target   = l;
	}
	
}
