package requests;

import android.content.Context;

import androidx.appcompat.widget.q_2;

import check.ConnectionState;
import check.JsonRequest;
import check.ServerConfig;

import filters.AppUtils;

public final class BlockUserRequest extends JsonRequest {
    public BlockUserRequest(Context context, String target, boolean block) {
        super(false, true);
        StringBuilder sb = q_2.e("s", "=");
        androidx.activity.result.a_2.g(sb, ConnectionState.session, "&", "h", "=");
        androidx.activity.result.a_2.g(sb, target, "&", "d", "=");
        // The block flag is inverted on the wire: d=0 blocks and d=1 unblocks.
        sb.append(!block ? 1 : 0);
        sb.append("&");
        // Device parameters are appended after the named fields, and then the whole query is
        // encoded into one "ed" value.
        AppUtils.appendDeviceParams(context, sb);
        params.putString("ed", ServerConfig.encode(sb.toString()));
    }

    @Override
    protected final String getUrl() {
        return "https://api.chatservice.example/app/svc/block";
    }
}
