package app.api;

import android.app.Activity;

import api.FriendEndRequest;

/**
 * Reports the end of a battle with a chosen buddy (/v1/friendend) off the UI thread; push asks
 * the server to tell the buddy, for a call that never started.
 */
public final class AnalyticsTask implements Runnable {
    private final Activity activity;
    private final String sessionId;
    private final String opponentId;
    private final boolean push;

    /**
     * push is passed through unchanged. Set it only for a call that never started, so that the
     * server tells the buddy.
     */
    public AnalyticsTask(Activity activity, String sessionId, String opponentId, boolean push) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.opponentId = opponentId;
        this.push = push;
    }

    @Override
    public final void run() {
        // Runs on whichever thread executes this task, so post it off the UI thread.
        FriendEndRequest.execute(activity, sessionId, opponentId, push);
    }
}
