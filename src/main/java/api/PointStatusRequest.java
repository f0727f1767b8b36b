/*
 * Queries the hpl endpoint with the session key and common params encoded into the body. On
 * success it reads star, hp and lv from the response. The listener only ever receives the result
 * code with null data.
 */
package api;

import android.content.Context;


import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

public final class PointStatusRequest extends JsonRequest {
    @Override
    protected final String getUrl() {
        return "https://api.service.example/v1/hpl";
    }

    private PointStatusRequest(Context context) {
        super(false, true);
        StringBuilder startParams = new StringBuilder().append("s").append("=");
        startParams.append(ConnectionState.sessionKey);
        startParams.append("&");
        AppUtils.appendCommonParams(context, startParams);
        RequestParams.setBody(ServerConfig.encodeRequest(startParams.toString()));
    }

    public static void execute(Context context, UpdateListener updateListener) {
        try {
            PointStatusRequest pointStatusRequest = new PointStatusRequest(context);
            int perform = pointStatusRequest.execute();
            if (perform == 0) {
                // The three values are read but not kept. A missing key throws, the exception is
                // printed, and the listener is then not called.
                pointStatusRequest.response.getInt("star");
                pointStatusRequest.response.getLong("hp");
                pointStatusRequest.response.getInt("lv");
            }
            // Whatever the outcome of the reads, only the code reaches the caller.
            updateListener.onUpdate(perform, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
