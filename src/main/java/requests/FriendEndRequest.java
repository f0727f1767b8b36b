/*
 * Sends a friend-end notice for a target, with a type t and an optional push=true flag. When
 * ChatCache reports a connection, s carries the session key and the query is encoded with
 * encodeRequest. Otherwise, appending the null String writes the text "null" for s, and the query
 * is RSA-encoded with A=1 added.
 */
package requests;

import android.app.Activity;
import android.content.Context;

import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

import app.filters.AppUtils;
import ui.ChatCache;

public final class FriendEndRequest extends JsonRequest {
    private FriendEndRequest(Context context, String target, String type, boolean push) {
        super(false, true);
        StringBuilder sb = new StringBuilder();
        boolean isConnected = ChatCache.isConnected();
        sb.append("s");
        sb.append("=");
        String session = null;
        if (isConnected) {
            session = ConnectionState.sessionKey;
        }
        sb.append(session).append("&").append("d").append("=");
        sb.append(target).append("&").append("t").append("=");
        sb.append(type);
        sb.append("&");
        if (push) {
            sb.append("push=true&");
        }
        AppUtils.appendCommonParams(context, sb);
        if (isConnected) {
            RequestParams.setBody(ServerConfig.encodeRequest(sb.toString()));
            return;
        }
        // This is the not-connected path: the RSA-encoded body plus A=1 replaces the
        // session-encoded body.
        RequestParams.setBody(ServerConfig.encodeWithRsaKey(sb.toString()));
        RequestParams.putInt("A", 1);
    }

    /**
     * Runs on the caller's thread, discards the result code and only prints exceptions.
     */
    public static void sendFriendEnd(Activity activity, String target, String type, boolean push) {
        try {
            new FriendEndRequest(activity, target, type, push).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getUrl() {
        return "https://api.chatservice.example/app/svc/friendend";
    }
}
