package requests;

import android.app.Activity;
import android.content.Context;

import check.ConnectionState;
import check.JsonRequest;
import check.ServerConfig;

import filters.AppUtils;
import ui.ChatCache;

public final class FriendEndRequest extends JsonRequest {
    private FriendEndRequest(Context context, String target, String type, boolean push) {
        super(false, true);
        StringBuilder sb = new StringBuilder();
        // The connection state is read once so the session field and the encoding always agree.
        boolean isConnected = ChatCache.isConnected();
        sb.append("s");
        sb.append("=");
        String session = null;
        if (isConnected) {
            session = ConnectionState.session;
        }
        androidx.activity.result.a_2.g(sb, session, "&", "d", "=");
        androidx.activity.result.a_2.g(sb, target, "&", "t", "=");
        sb.append(type);
        sb.append("&");
        // push=true has no trailing '&'; the device parameters follow straight after it.
        if (push) {
            sb.append("push=true");
        }
        AppUtils.appendDeviceParams(context, sb);
        if (isConnected) {
            params.setBody(ServerConfig.encode(sb.toString()));
            return;
        }
        // Without a connection, the body uses anonymous encoding and is marked with A=1.
        params.setBody(ServerConfig.encodeAnonymous(sb.toString()));
        params.putInt("A", 1);
    }

    public static void sendFriendEnd(Activity activity, String target, String type, boolean push) {
        try {
            new FriendEndRequest(activity, target, type, push).send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getUrl() {
        return "https://api.chatservice.example/app/svc/friendend";
    }
}
