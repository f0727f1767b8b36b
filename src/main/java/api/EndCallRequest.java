/*
 * Reports the end of a call to the endcall endpoint from a background thread. The constructor
 * builds a plain query string (session key, peer id, duration, app name, optional defaults and
 * region params, common params), encodes it through ServerConfig and sets it as the body. enqueue
 * then runs the request on BuddySync.executor, records any star and level data from the response,
 * and hands the raw response to an optional listener.
 */
package api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;


import app.battle.BuddySync;
import app.common.AppPreferences;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;
import app.request.ServerConnector;

public final class EndCallRequest extends JsonRequest {
    @Override
    protected final String getUrl() {
        return "https://api.service.example/v1/endcall";
    }

    private EndCallRequest(Context context, String peerId, int duration, boolean withRegion) {
        super(false, true);
        // The pairs are joined as s=<session>&d=<peer>&du=<duration>&app=sayhi&, and each ends
        // with & so later appenders can keep adding pairs.
        StringBuilder startParams = new StringBuilder().append("s").append("=");
        startParams.append(ConnectionState.sessionKey).append("&").append("d").append("=");
        startParams.append(peerId).append("&").append("du").append("=");
        startParams.append(duration);
        startParams.append("&");
        startParams.append("app=sayhi&");
        // Defaults and region params are added only when withRegion is set, after the fixed pairs
        // and before the common params.
        if (withRegion) {
            JsonRequest.appendDefaults(startParams);
            String region = AppPreferences.getRegion(context);
            ServerConnector.appendParams(startParams, 2, region, false, false, true);
        }
        AppUtils.appendCommonParams(context, startParams);
        RequestParams.setBody(ServerConfig.encodeRequest(startParams.toString()));
    }

    public static void enqueue(Activity activity, final String peerId, final int duration, boolean withRegion, boolean fromMatch,
            final UpdateListener updateListener) {
        // The work runs on the shared executor, so enqueue returns at once and the listener is
        // called from that executor's thread. The fromMatch argument is not read.
        BuddySync.executor.execute(() -> {
            try {
                EndCallRequest endCallRequest = new EndCallRequest(activity, peerId, duration, withRegion);
                int perform = endCallRequest.execute();
                // When the response carries a z object, its star and lv values are recorded with
                // the response's ts; a missing ts, star or lv key throws and lands in the catch.
                if (endCallRequest.response.has("z")) {
                    long ts = endCallRequest.response.getLong("ts");
                    JSONObject jSONObject = endCallRequest.response.getJSONObject("z");
                    BuddySync.recordBest(jSONObject.getInt("star"), jSONObject.getInt("lv"), ts);
                }
                // The listener may be null. When it is set, it receives the full response whatever
                // the result code was.
                if (updateListener != null) {
                    updateListener.onUpdate(perform, endCallRequest.response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
