/*
 * Runs one PointsRequest built from the stored arguments. On result 0 it reads pts, or uses -1 if
 * pts is missing or unreadable, and reads ts from the response. It saves both with
 * RemoteConfig.saveRecord, broadcasts aha.ptschngd locally, and passes the result and response to
 * the callback. A non-zero result also reaches the callback with its response.
 */
package requests;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.request.JsonRequest;

import app.common.RemoteConfig;
import app.recycler.ui.UpdateListener;
import ui.ChatCache;
import util.AppUtils;

public final class PointsFetchTask implements Runnable {
    public final Context context;
    public final String type;
    public final String sessionKey;
    public final int gameType;
    public final long timestamp;
    public final UpdateListener callback;

    @Override
    public final void run() {
        Context ctx = this.context;
        String type = this.type;
        String sessionKey = this.sessionKey;
        int gameType = this.gameType;
        long timestamp = this.timestamp;
        UpdateListener callback = this.callback;
        try {
            JsonRequest request = new PointsRequest(ctx, type, sessionKey, gameType, timestamp);
            int result = request.execute();
            if (result == 0) {
                int pts;
                try {
                    pts = request.response.getInt("pts");
                } catch (Exception e) {
                    AppUtils.logErrorMessage("IRequest", "ERROR in getPoints left", e);
                    pts = -1;
                }
                // ts is read outside the inner try, so a missing ts goes to the outer catch: it is
                // printed, and neither the save, the broadcast nor the callback happens.
                RemoteConfig.saveRecord(ctx, pts, request.response.getLong("ts"));
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("aha.ptschngd"));
                callback.onUpdate(result, request.response);
                return;
            }
            ExecutorService executor = ChatCache.executor;
            // a failed request is passed to the callback with its result
            callback.onUpdate(result, request.response);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * callback is called without a null check in run, so it must be non-null.
     */
    public PointsFetchTask(Context context, String type, String sessionKey, int gameType, long timestamp, UpdateListener callback) {
        this.context = context;
        this.type = type;
        this.sessionKey = sessionKey;
        this.gameType = gameType;
        this.timestamp = timestamp;
        this.callback = callback;
    }
}
