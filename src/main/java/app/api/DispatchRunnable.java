/*
 * Runnable that runs one of two buddy lookups off the caller's thread, chosen by the mode passed
 * in; both lookups get the same context, name and callback.
 */
package app.api;

import android.content.Context;

import api.HintRequest;

import app.recycler.ui.UpdateListener;

public final class DispatchRunnable implements Runnable {
    public final String name;
    public final UpdateListener callback;
    public final Context context;
    public final int mode;

    public DispatchRunnable(Context context, String name, UpdateListener callback, int mode) {
        super();
        this.mode = mode;
        this.context = context;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Mode 0 requests tracking data, and any other value runs the hint request.
        switch(this.mode) {
            case 0: {
                TrackingRequest.requestTracking(this.context, this.name, this.callback);
                break;
            }
            default: {
                HintRequest.execute(this.context, this.name, this.callback);
            }
        }
    }
}
