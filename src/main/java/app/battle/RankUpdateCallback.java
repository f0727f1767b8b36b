/*
 * On code 0 only, runs a DeferredAction built from the stored activity, container and slot on the
 * activity's UI thread; any other code is ignored.
 */
package app.battle;

import android.view.ViewGroup;

import app.api.DeferredAction;
import app.recycler.ui.UpdateListener;

import live.brainbattle.RankListActivity;

public final class RankUpdateCallback
		implements UpdateListener {

	@Override
	public final void onUpdate(int code, Object data) {
		if (code == 0) {
			activity.runOnUiThread(new DeferredAction(activity, container, slot));
		}
	}

	public RankUpdateCallback(RankListActivity activity1, ViewGroup viewgroup, int i) {
		activity = activity1;
		container = viewgroup;
		slot = i;
	}

	public final RankListActivity activity;
	public final ViewGroup container;
	public final int slot;
}
