/*
 * Starts a call through the startcall endpoint. The body is built from the session key, peer id,
 * call type, language and app name, plus optional keep, topic, quiz and retry pairs. On success a
 * returned pts value is saved with its ts, and the listener gets only the result code. enqueue
 * checks the connection and then runs the work as a StartCallTask on BuddySync.executor.
 */
package api;

import android.content.Context;


import app.battle.BuddySync;
import app.common.RemoteConfig;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

public final class StartCallRequest extends JsonRequest {
    @Override
    protected final String getUrl() {
        return "https://api.service.example/v1/startcall";
    }

    private StartCallRequest(Context context, String peerId, boolean isFriend, boolean keep, String topic, boolean quiz,
            boolean retry) {
        super(false, true);
        StringBuilder startParams = new StringBuilder().append("s").append("=");
        startParams.append(ConnectionState.sessionKey).append("&").append("d").append("=");
        startParams.append(peerId).append("&").append("gt").append("=");
        // gt is 0 for a friend call and 1 otherwise.
        startParams.append(isFriend ? 0 : 1);
        startParams.append("&");
        startParams.append("lan");
        startParams.append("=");
        startParams.append(AppUtils.getLanguageCode());
        startParams.append("&");
        startParams.append("app=sayhi&");
        // The keep flag is sent only for friend calls, as k=1 or k=0; for other calls the keep
        // argument has no effect.
        if (isFriend) {
            startParams.append("k");
            startParams.append("=");
            startParams.append(keep ? 1 : 0);
            startParams.append("&");
        }
        if (topic != null) {
            // The topic is appended without URL encoding, so it is sent as given.
            startParams.append("t").append("=").append(topic).append("&");
        }
        if (quiz) {
            // A quiz call is marked q=1 with a friend and q=2 otherwise. When quiz is false, no q
            // pair is sent.
            if (isFriend) {
                startParams.append("q=1&");
            } else {
                startParams.append("q=2&");
            }
        }
        if (retry) {
            startParams.append("retry=1&");
        }
        AppUtils.appendCommonParams(context, startParams);
        RequestParams.setBody(ServerConfig.encodeRequest(startParams.toString()));
    }

    public static void execute(Context context, String peerId, boolean isFriend, boolean keep, String topic, boolean quiz,
            boolean retry, final UpdateListener updateListener) {
        try {
            StartCallRequest startCallRequest = new StartCallRequest(context, peerId, isFriend, keep, topic, quiz, retry);
            int perform = startCallRequest.execute();
            // pts is optional even on success, and is saved only when present; ts must then also
            // be present or the call throws into the catch.
            if (perform == 0 && startCallRequest.response.has("pts")) {
                RemoteConfig.saveRecord(context, startCallRequest.response.getInt("pts"),
                        startCallRequest.response.getLong("ts"));
            }
            // The listener gets null data on both paths, so saved points must be read back from
            // where saveRecord stores them.
            updateListener.onUpdate(perform, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enqueue(Context context, String peerId, boolean isFriend, String topic, boolean quiz, boolean retry,
            UpdateListener updateListener) {
        // When the connection check fails, no task is queued.
        if (ConnectionState.checkConnection(context, updateListener)) {
            BuddySync.executor.execute(new StartCallTask(context, peerId, isFriend, topic, quiz, retry, updateListener));
        }
    }
}
