/*
 * Asks the recover endpoint to restore points for the current session. On success it records the
 * returned hp with its timestamp, then logs a recover_points event. The listener is reached
 * through a SwitchCallback once that logging completes. On failure the listener is called directly
 * with the code and the response.
 */
package api;

import android.content.Context;


import app.battle.BuddySync;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import app.request.ConnectionState;
import check.EventLogger;
import app.request.JsonRequest;
import app.request.ServerConfig;
import live.aha.chat.SwitchCallback;

public final class RecoverRequest extends JsonRequest {
    @Override
    protected final String getUrl() {
        return "https://api.service.example/v1/recover";
    }

    private RecoverRequest(Context context) {
        super(false, true);
        StringBuilder startParams = new StringBuilder().append("s").append("=");
        startParams.append(ConnectionState.sessionKey);
        // The app pair and its trailing & are appended as one literal, right after the session
        // key.
        startParams.append("&app=sayhi&");
        AppUtils.appendCommonParams(context, startParams);
        RequestParams.setBody(ServerConfig.encodeRequest(startParams.toString()));
    }

    public static void execute(final Context context, final UpdateListener updateListener) {
        try {
            RecoverRequest recoverRequest = new RecoverRequest(context);
            int perform = recoverRequest.execute();
            if (perform == 0) {
                long ts = recoverRequest.response.getLong("ts");
                // The score is recorded before the event is logged, so the stored hp is already
                // updated when the listener eventually runs.
                BuddySync.recordScore(recoverRequest.response.getLong("hp"), ts);
                // The listener is not called here. It is passed inside the SwitchCallback,
                // together with this request and the value 2, and the method returns.
                EventLogger.logEvent(context, null, "recover_points", new SwitchCallback(updateListener, recoverRequest, 2));
                return;
            }
            // Only a non-zero result reaches the listener on this path.
            updateListener.onUpdate(perform, recoverRequest.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
