/*
 * Builds a points query for the sg endpoint. s is the connection's session key when connected, or
 * the text "null" otherwise. d is the trimmed key argument, m the timestamp, and gt the game type.
 * The query is then encoded with the session or with the RSA key.
 */
package requests;

import android.content.Context;

import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

import app.filters.AppUtils;
import ui.ChatCache;

public final class PointsRequest extends JsonRequest {
    public PointsRequest(Context context, String type, String sessionKey, int gameType, long timestamp) {
        super(false, true);
        // keep only the part after the first '_'
        int indexOf = sessionKey.indexOf(95);
        // For example "abc_123" becomes "123", while a key with no '_' is sent whole.
        if (indexOf > -1) {
            sessionKey = sessionKey.substring(indexOf + 1);
        }
        StringBuilder sb = new StringBuilder();
        boolean isConnected = ChatCache.isConnected();
        sb.append("s");
        sb.append("=");
        String session = null;
        if (isConnected) {
            session = ConnectionState.sessionKey;
        }
        // s is the global ConnectionState key, and d is the trimmed sessionKey argument.
        sb.append(session).append("&").append("d").append("=");
        sb.append(sessionKey).append("&").append("m").append("=");
        sb.append(timestamp);
        sb.append("&");
        sb.append("t");
        // Builds "=type&gt", making t=type& followed by the gt key.
        sb.append("=").append(type).append("&").append("gt");
        sb.append("=");
        sb.append(gameType);
        sb.append("&");
        AppUtils.appendCommonParams(context, sb);
        // When connected the encoded query goes into ed; otherwise an RSA-encoded body is used and
        // A=1 is added.
        if (isConnected) {
            RequestParams.put("ed", ServerConfig.encodeRequest(sb.toString()));
            return;
        }
        RequestParams.setBody(ServerConfig.encodeWithRsaKey(sb.toString()));
        RequestParams.putInt("A", 1);
    }

    @Override
    protected final String getUrl() {
        return "https://api.chatservice.example/app/svc.site/sg";
    }
}
