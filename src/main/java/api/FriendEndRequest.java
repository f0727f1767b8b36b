/*
 * Tells the friendend endpoint that a call with a friend has ended. The way the body is encoded
 * depends on whether BuddyCache reports a session, and execute() sends it without reporting the
 * result to anyone.
 */
package api;

import android.app.Activity;
import android.content.Context;


import app.battle.BuddyCache;
import app.filters.AppUtils;
import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

public final class FriendEndRequest extends JsonRequest {
    @Override
    protected final String getUrl() {
        return "https://api.service.example/v1/friendend";
    }

    private FriendEndRequest(Context context, String peerId, String callToken, boolean push) {
        super(false, true);
        StringBuilder sb = new StringBuilder();
        // This one flag decides both the s value and the body encoding below, so the two always
        // stay consistent.
        boolean hasSession = BuddyCache.hasSession();
        sb.append("s");
        sb.append("=");
        // Without a session a null reference is appended, which StringBuilder writes as the four
        // characters null.
        sb.append(hasSession ? ConnectionState.sessionKey : null).append("&").append("d").append("=");
        sb.append(peerId).append("&").append("t").append("=");
        sb.append(callToken);
        sb.append("&");
        if (push) {
            sb.append("push=true&");
        }
        AppUtils.appendCommonParams(context, sb);
        if (hasSession) {
            RequestParams.setBody(ServerConfig.encodeRequest(sb.toString()));
        } else {
            // With no session the body is encoded with the RSA key instead, and the extra
            // parameter A=1 is sent alongside it.
            RequestParams.setBody(ServerConfig.encodeWithRsaKey(sb.toString()));
            RequestParams.putInt("A", 1);
        }
    }

    public static void execute(Activity activity, String peerId, String callToken, boolean push) {
        try {
            // The result code is ignored, and exceptions are only printed.
            new FriendEndRequest(activity, peerId, callToken, push).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
