/*
 * Asks the server to start a call with a target. A match call sends gt=0 plus k for points use;
 * any other call sends gt=1. An optional tag goes in t. startCall runs on the caller's thread and
 * saves any pts and ts that come back. It then reports the result to the listener or hands off to
 * a points request.
 */
package requests;

import android.content.Context;


import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.PointsRequest;
import app.request.ServerConfig;

import app.common.RemoteConfig;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import app.main.AudioStartCallback;

public final class StartCallRequest extends JsonRequest {
    private StartCallRequest(Context context, String target, boolean matchCall, boolean usePoints, String tag) {
        super(false, true);
        StringBuilder sb = new StringBuilder().append("s").append("=");
        sb.append(ConnectionState.sessionKey).append("&").append("d").append("=");
        sb.append(target).append("&").append("gt").append("=");
        sb.append(!matchCall ? 1 : 0);
        sb.append("&");
        sb.append("app=sayhi&");
        if (matchCall) {
            sb.append("k");
            sb.append("=");
            sb.append(usePoints ? 1 : 0);
            sb.append("&");
        }
        if (tag != null) {
            sb.append("t").append("=").append(tag).append("&");
        }
        AppUtils.appendCommonParams(context, sb);
        RequestParams.setBody(ServerConfig.encodeRequest(sb.toString()));
    }

    public static void startCall(Context context, String target, boolean matchCall, boolean usePoints, String tag, UpdateListener listener) {
        UpdateListener callback;
        int code;
        try {
            JsonRequest startCallRequest = new StartCallRequest(context, target, matchCall, usePoints, tag);
            int result = startCallRequest.execute();
            // Points are saved only when the call succeeded and the response actually contains
            // pts.
            if (result == 0 && startCallRequest.response.has("pts")) {
                RemoteConfig.saveRecord(context, startCallRequest.response.getInt("pts"), startCallRequest.response.getLong("ts"));
            }
            // The listener gets the result directly unless usePoints is set, a server host exists
            // and no flags are pending. For example, usePoints=true, host present and no pending
            // flags goes to requestPoints with AudioStartCallback(listener, 2), even when the
            // result was non-zero. usePoints=false goes straight to the listener.
            if (!usePoints || !RemoteConfig.hasServerHost() || RemoteConfig.hasPendingFlags()) {
                callback = listener;
                code = result;
            } else {
                PointsRequest.requestPoints(context, target, "room_points", new AudioStartCallback(listener, 2));
                return;
            }
            callback.onUpdate(code, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getUrl() {
        return "https://api.chatservice.example/app/svc/startcall";
    }
}
