/*
 * Builds a block or unblock request for one user. The session key, the target and a flag are
 * joined into a query string, which is encoded and stored in the ed parameter of a JsonRequest
 * aimed at the block endpoint.
 */
package requests;

import android.content.Context;


import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

import app.filters.AppUtils;

public final class BlockUserRequest extends JsonRequest {
    public BlockUserRequest(Context context, String target, boolean block) {
        super(false, true);
        StringBuilder sb = new StringBuilder().append("s").append("=");
        sb.append(ConnectionState.sessionKey).append("&").append("h").append("=");
        sb.append(target).append("&").append("d").append("=");
        // The flag is the inverse of block: block=true sends d=0 and block=false sends d=1.
        sb.append(!block ? 1 : 0);
        sb.append("&");
        AppUtils.appendCommonParams(context, sb);
        RequestParams.put("ed", ServerConfig.encodeRequest(sb.toString()));
    }

    @Override
    protected final String getUrl() {
        return "https://api.chatservice.example/app/svc/block";
    }
}
