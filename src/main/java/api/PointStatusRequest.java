package api;

import android.content.Context;

import androidx.appcompat.widget.q_2;

import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import check.ConnectionState;
import check.JsonRequest;
import check.ServerConfig;

public final class PointStatusRequest extends JsonRequest {
    @Override
    protected final String getUrl() {
        return "https://api.service.example/v1/hpl";
    }

    private PointStatusRequest(Context context) {
        super(false, true);
        StringBuilder startParams = q_2.e("s", "=");
        startParams.append(ConnectionState.sessionKey);
        startParams.append("&");
        AppUtils.appendCommonParams(context, startParams);
        RequestParams.setBody(ServerConfig.encryptQuery(startParams.toString()));
    }

    /**
     * On success star, hp and lv are read only as a check: a missing key throws, the listener is
     * skipped, and the values are not kept.
     */
    public static void execute(Context context, UpdateListener updateListener) {
        try {
            PointStatusRequest pointStatusRequest = new PointStatusRequest(context);
            int perform = pointStatusRequest.perform();
            if (perform == 0) {
                pointStatusRequest.response.getInt("star");
                pointStatusRequest.response.getLong("hp");
                pointStatusRequest.response.getInt("lv");
            }
            // The listener always gets null data here.
            updateListener.onUpdate(perform, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
