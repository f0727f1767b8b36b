/*
 * Serves two callback interfaces through two untyped fields whose types depend on the method
 * called. onComplete treats them as a MatchFlipActivity and a GiftItem, and onUpdate treats them
 * as an UpdateListener and an Activity.
 */
package ui;

import android.app.Activity;

import app.buddy.GiftItem;
import app.recycler.ui.UpdateListener;
import live.alohanow.MatchFlipActivity;
import app.common.AppUtils;

public final class ActivityCallback implements AppUtils.Callback, UpdateListener {
	
	public final Object callback;
	public final Object activity;
	public ActivityCallback(Object listener, Object actv) {
		callback = listener;
		activity = actv;
	}
	
	@Override
	public final void onComplete() {
		MatchFlipActivity.appendToChatList((MatchFlipActivity)callback, (GiftItem)activity);

	}

	@Override
	public final void onUpdate(int code, Object args) {
		
		UpdateListener call = (UpdateListener)callback;
		Activity actv = (Activity)activity;
		
		// Code 0 is passed on with null args. Any other code is shown in a long toast and then the
		// activity is finished.
		if (code == 0) {
			call.onUpdate(code, null);
		} else {
			app.filters.AppUtils.showLongToastSafe(actv, "error:" + code);
			actv.finish();
		}
	}
}
