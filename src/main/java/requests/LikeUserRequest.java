/*
 * Sends a like for a target user, with o=1 added for a one-time like. likeUser checks the network
 * first and runs the request on the shared executor. It reports the result code to the optional
 * listener, which never gets response data.
 */
package requests;

import android.content.Context;

import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import ui.ChatCache;

public final class LikeUserRequest extends JsonRequest {
    public LikeUserRequest(Context context, String target, boolean oneTime) {
        super(false, true);
        StringBuilder sb = new StringBuilder();
        boolean isConnected = ChatCache.isConnected();
        sb.append("s");
        sb.append("=");
        String session = null;
        // s holds the live session key only while connected; otherwise the text "null" is sent.
        if (isConnected) {
            session = ConnectionState.sessionKey;
        }
        sb.append(session).append("&").append("d").append("=");
        sb.append(target);
        sb.append("&");
        if (oneTime) {
            sb.append("o=1&");
        }
        sb.append("app=sayhi&");
        AppUtils.appendCommonParams(context, sb);
        // When connected, the encoded query goes into the ed parameter. Otherwise the RSA-encoded
        // query becomes the body, and A=1 marks it.
        if (isConnected) {
            RequestParams.put("ed", ServerConfig.encodeRequest(sb.toString()));
            return;
        }
        RequestParams.setBody(ServerConfig.encodeWithRsaKey(sb.toString()));
        RequestParams.putInt("A", 1);
    }

    public static void likeUser(Context context, String target, boolean oneTime, UpdateListener updateListener) {
        // With no network nothing is queued, and the listener, if present, gets 19235 at once on
        // the caller's thread.
        if (!AppUtils.isNetworkConnected(context)) {
            if (updateListener != null) {
                updateListener.onUpdate(19235, null);
            }
        } else {
            ChatCache.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        int result = new LikeUserRequest(context, target, oneTime).execute();
                        if (updateListener != null) {
                            updateListener.onUpdate(result, null);
                        }
                    } catch (Exception e) {
                        // Any exception, including one thrown while building the request, is
                        // reported to the listener as 159.
                        e.printStackTrace();
                        if (updateListener != null) {
                            updateListener.onUpdate(159, null);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected final String getUrl() {
        return "https://api.chatservice.example/app/svc/zanuser";
    }
}
