/*
 * Builds a block-state request for one buddy: the session key, the buddy id and a flag go into a
 * form-style string, the common parameters are appended, and the encoded string becomes the
 * request's parameter.
 */
package app.api;

import android.content.Context;

import app.call.ServerConfig;
import app.filters.AppUtils;

import app.request.ConnectionState;
import app.request.JsonRequest;

public final class BlockRequest extends JsonRequest {

    public BlockRequest(Context context, String buddyId, boolean isBlocked) {
        super(false, true);

        StringBuilder sb = new StringBuilder();
        sb.append("s").append("=").append(ConnectionState.sessionKey).append("&");
        sb.append("h").append("=").append(buddyId).append("&");
        // The flag is inverted: isBlocked true sends d=0, and false sends d=1.
        sb.append("d").append("=").append(!isBlocked ? 1 : 0).append("&");

        AppUtils.appendCommonParams(context, sb);

        // The encoded parameters are sent as "ed"; ServerConfig.host is read but not used in the
        // URL.
        RequestParams.put(
                "ed",
                app.request.ServerConfig.encodeRequest(sb.toString())
        );
    }

    @Override
    protected final String getUrl() {
        return "https://rs.videochat.example/app/block";
    }
}
