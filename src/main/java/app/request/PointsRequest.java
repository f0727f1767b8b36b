/*
 * Sends an encoded points query and stores the points and timestamp it returns. requestPoints
 * checks the connection, then builds and runs the request on a background executor, saves "pts"
 * and "ts" when the result is 0 or 120, and reports the result code to the listener.
 */
package app.request;

import android.content.Context;

import app.common.RemoteConfig;
import app.common.AppUtils;
import app.recycler.ui.UpdateListener;

public final class PointsRequest extends JsonRequest {
    private PointsRequest(Context context, String osid, String gt) {
        super(false, true);

        // Each key=value pair ends with "&"; the "d" pair is added only when osid is non-null.
        final StringBuilder params = new StringBuilder("s").append("=").append(ConnectionState.sessionKey).append("&")
                .append("gt").append("=").append(gt).append("&");
        if (osid != null) {
            params.append("d").append("=").append(osid).append("&");
        }
        app.filters.AppUtils.appendCommonParams(context, params);
        RequestParams.put("ed", ServerConfig.encodeRequest(params.toString()));
    }

    public static void requestPoints(Context context, String osid, String gt, UpdateListener listener) {
        if (!ConnectionState.checkConnection(context, listener)) {
            return;
        }
        AppUtils.executor.execute(() -> {
            try {
                final JsonRequest request = new PointsRequest(context, osid, gt);
                final int result = request.execute();
                if ((result == 0 || result == 120) && request.response.has("pts")) {
                    RemoteConfig.saveRecord(context, request.response.getInt("pts"), request.response.getLong("ts"));
                }
                // This runs on the executor thread. If any earlier step throws, the listener is
                // not called.
                listener.onUpdate(result, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected final String getUrl() {
        return "https://cdn.pointservice.example/a_points";
    }
}
