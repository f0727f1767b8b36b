/*
 * Requests a hint for a quiz question from the hint endpoint. The session key, the URL-encoded
 * question id, the app name and the common params are encoded into a single ed parameter. On
 * success the listener gets the integer d from the response and a hint_points event is logged; on
 * failure it gets -1.
 */
package api;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;


import app.battle.NoOpUpdateListener;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import app.request.ConnectionState;
import check.EventLogger;
import app.request.JsonRequest;
import app.request.ServerConfig;

public final class HintRequest extends JsonRequest {
    @Override
    protected final String getUrl() {
        return "https://api.service.example/v1/hint";
    }

    private HintRequest(Context context, String questionId) throws UnsupportedEncodingException {
        super(false, true);
        StringBuilder startParams = new StringBuilder().append("s").append("=");
        startParams.append(ConnectionState.sessionKey);
        startParams.append("&");
        startParams.append("q=");
        startParams.append(URLEncoder.encode(questionId, "UTF-8"));
        startParams.append("&");
        startParams.append("app=sayhi&");
        AppUtils.appendCommonParams(context, startParams);
        // Unlike the body-based requests, the encoded string is sent as the ed request parameter.
        RequestParams.put("ed", ServerConfig.encodeRequest(startParams.toString()));
    }

    public static void execute(Context context, String questionId, UpdateListener updateListener) {
        try {
            HintRequest hintRequest = new HintRequest(context, questionId);
            int perform = hintRequest.execute();
            // -1 is passed to the listener whenever the result code is not 0, so callers can tell
            // that no value was read.
            int i = -1;
            if (perform == 0) {
                i = hintRequest.response.getInt("d");
                // The event is logged only after a successful call, and through the no-op
                // listener, so its outcome is not observed.
                EventLogger.logEvent(context, questionId, "hint_points", NoOpUpdateListener.instance);
            }
            updateListener.onUpdate(perform, Integer.valueOf(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
