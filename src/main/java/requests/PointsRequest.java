package requests;

import android.content.Context;

import check.ConnectionState;
import check.JsonRequest;
import check.ServerConfig;

import filters.AppUtils;
import ui.ChatCache;

public final class PointsRequest extends JsonRequest {
    public PointsRequest(Context context, String type, String sessionKey, int gameType, long timestamp) {
        super(false, true);
        // keep only the part after the first '_'
        int indexOf = sessionKey.indexOf(95);
        if (indexOf > -1) {
            sessionKey = sessionKey.substring(indexOf + 1);
        }
        StringBuilder sb = new StringBuilder();
        boolean isConnected = ChatCache.isConnected();
        sb.append("s");
        sb.append("=");
        String session = null;
        if (isConnected) {
            session = ConnectionState.session;
        }
        androidx.activity.result.a_2.g(sb, session, "&", "d", "=");
        androidx.activity.result.a_2.g(sb, sessionKey, "&", "m", "=");
        sb.append(timestamp);
        sb.append("&");
        sb.append("t");
        // Builds "=type&gt", making t=type& followed by the gt key.
        androidx.activity.result.a_2.g(sb, "=", type, "&", "gt");
        sb.append("=");
        sb.append(gameType);
        sb.append("&");
        AppUtils.appendDeviceParams(context, sb);
        // Connected requests put "ed" in the params, while anonymous ones set the body and add
        // A=1.
        if (isConnected) {
            params.putString("ed", ServerConfig.encode(sb.toString()));
            return;
        }
        params.setBody(ServerConfig.encodeAnonymous(sb.toString()));
        params.putInt("A", 1);
    }

    @Override
    protected final String getUrl() {
        return "https://api.chatservice.example/app/svc.site/sg";
    }
}
