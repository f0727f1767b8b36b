/*
 * Runnable that carries a deferred call and its arguments to an executor thread; the constructor
 * used sets the mode, and run casts the untyped payload back to match that mode.
 */
package app.api;

import android.content.Context;
import android.view.ViewGroup;

import live.brainbattle.RankListActivity;

import app.recycler.ui.UpdateListener;

public final class DeferredAction implements Runnable {
    public final Object payload;
    public final Context context;
    public final int value;
    public final int mode;

    public DeferredAction(Context context, int arg1, UpdateListener arg2) {
        super();

        this.mode = 0;
        this.context = context;
        this.payload = arg2;
        this.value = arg1;
    }

    public DeferredAction(RankListActivity activity, ViewGroup viewGroup, int value) {
        super();

        this.mode = 1;
        this.context = activity;
        this.payload = viewGroup;
        this.value = value;
    }

    @Override
    public final void run() {
        // Mode 0, from the first constructor, loads filters with an UpdateListener payload; the
        // other branch is reached only with mode 1 and updates a RankListActivity header with a
        // ViewGroup payload.
        switch(this.mode) {
            case 0: {
                GetFilterRequest.loadFilters(this.context, this.value, ((UpdateListener)this.payload));
                break;
            }
            default: {
                RankListActivity.updateHeaderItem(((RankListActivity)this.context), ((ViewGroup)this.payload), this.value);
            }
        }
    }
}
