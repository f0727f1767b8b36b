/*
 * Reports the end of a call with a buddy. startEndCall builds the request on a background
 * executor, sends it synchronously there, and passes the status and response to an optional
 * listener. The constructor assembles the parameters, can add user defaults, gender and region,
 * and sets the encoded string as the request body.
 */
package app.api;

import android.app.Activity;
import android.content.Context;

import app.common.AppPreferences;
import app.common.AppUtils;
import app.recycler.ui.UpdateListener;

import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;
import app.request.ServerConnector;

public final class EndCallRequest extends JsonRequest {

    private EndCallRequest(Context context, String buddyId, int duration, boolean appendData) {
        super(false, true);

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("s").append("=").append(ConnectionState.sessionKey).append("&");
            sb.append("d").append("=").append(buddyId).append("&");
            sb.append("du").append("=").append(duration).append("&");
            sb.append("app=sayhi&");

            // Only with appendData are the default, gender and region parameters added; without it
            // the request carries just the session, buddy, duration and app fields plus the common
            // ones.
            if (appendData) {
                appendDefaults(sb);
                int gender = AppPreferences.getGender(context);
                String region = AppPreferences.getRegion(context);
                boolean genderSet = AppPreferences.hasGender(context);
                ServerConnector.appendParams(sb, gender, region, genderSet, false, true);
            }

            app.filters.AppUtils.appendCommonParams(context, sb);

            RequestParams.setBody(ServerConfig.encodeRequest(sb.toString()));
        } catch (Exception e) {
            // Errors while building are only printed, so the constructor never throws.
            e.printStackTrace();
        }
    }

    public static void startEndCall(final Activity context, final String buddyId,
                                    final int duration, final boolean appendData,
                                    final boolean asGuest, final UpdateListener listener) {
        AppUtils.executor.execute(() -> {
            try {
                EndCallRequest request = new EndCallRequest(context, buddyId, duration, appendData);

                int status = request.execute();
                // The listener is optional and runs on the executor thread, not on the caller's.
                if (listener != null) {
                    listener.onUpdate(status, request.response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected final String getUrl() {
        return "https://rs.videochat.example/app/endcall";
    }
}
