package app.request;

import android.app.Activity;

import app.recycler.ui.UpdateListener;

/**
 * The match call that ServerConnector.submit queues: gender lock as k, and the mode flag as l
 * (gt = 0 when set), the same shape that the end-call requests send with their match data.
 */
final class MainTabFragment implements Runnable {
    private final Activity activity;
    private final int variant;
    private final int gender;
    private final String region;
    private final boolean genderLock;
    private final boolean mode;
    private final UpdateListener listener;

    MainTabFragment(Activity activity, int variant, int gender, String region, boolean genderLock, boolean mode, UpdateListener listener) {
        this.activity = activity;
        this.variant = variant;
        this.gender = gender;
        this.region = region;
        this.genderLock = genderLock;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Runs later, so it uses the values captured at construction, not current settings; the
        // false argument is fixed for every queued match call.
        ServerConnector.requestUpdate(activity, variant, gender, region, genderLock, false, mode, listener);
    }
}
