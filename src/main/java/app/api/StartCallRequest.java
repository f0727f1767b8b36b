/*
 * Starts a call with a buddy and reports the outcome. startCall builds and sends the request on
 * the calling thread and saves points and a timestamp when the server returns them. It then either
 * passes the callback on to a points request or calls it directly with the status.
 */
package app.api;

import android.content.Context;

import accessibility.DragHandleAccessibility;

import app.call.ServerConfig;
import app.common.RemoteConfig;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;

import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.PointsRequest;

public final class StartCallRequest extends JsonRequest {

    private StartCallRequest(Context context, String buddyId, boolean useChat, boolean key,
                             String pwrk) {
        super(false, true);

        StringBuilder sb = new StringBuilder();
        sb.append("s").append("=").append(ConnectionState.sessionKey).append("&");
        sb.append("d").append("=").append(buddyId).append("&");
        // gt is 1 without chat and 0 with chat; k is sent only with chat, and t only when pwrk is
        // non-null.
        sb.append("gt").append("=").append(!useChat ? 1 : 0).append("&");
        sb.append("app=sayhi&");
        if (useChat) {
            sb.append("k").append("=").append(key ? 1 : 0).append("&");
        }
        if (pwrk != null) {
            sb.append("t").append("=").append(pwrk).append("&");
        }

        AppUtils.appendCommonParams(context, sb);
        RequestParams.setBody(app.request.ServerConfig.encodeRequest(sb.toString()));
    }

    public static void startCall(Context context, String buddyId, boolean useChat, boolean key,
                                 String pwrk, UpdateListener callback) {
        try {
            StartCallRequest request = new StartCallRequest(context, buddyId, useChat, key, pwrk);
            int result = request.execute();

            // Once pts is present, ts must be present too: a missing ts makes getLong throw, and
            // the catch below then skips the callback.
            if (result == 0 && request.response.has("pts")) {
                RemoteConfig.saveRecord(context, request.response.getInt("pts"),
                        request.response.getLong("ts"));
            }

            // The points request runs only when key is true, a server host is set and no flags are
            // pending. For example, key true with pending flags calls the callback directly with
            // the status.
            if (key && RemoteConfig.hasServerHost() && !RemoteConfig.hasPendingFlags()) {
                PointsRequest.requestPoints(context, buddyId, "room_points", new DragHandleAccessibility(
                        callback));
            } else {
                callback.onUpdate(result, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getUrl() {
        return "https://rs.videochat.example/app/startcall";
    }
}
