/*
 * Reports the end of a call to the server. endCall queues a task on the shared ChatCache executor,
 * and the constructor runs inside that task. The constructor builds a query from the session key,
 * the target, the duration as du and, if includeMatchInfo is set, the stored match preferences. It
 * then encodes the query into the body. The task executes the request and passes the result code
 * and response to the listener when one is given.
 */
package requests;

import android.app.Activity;
import android.content.Context;


import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

import app.common.AppPreferences;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import ui.ChatCache;

public final class EndCallRequest extends JsonRequest {
    private EndCallRequest(Context context, String target, int duration, boolean includeMatchInfo) {
        super(false, true);
        StringBuilder sb = new StringBuilder().append("s").append("=");
        sb.append(ConnectionState.sessionKey).append("&").append("d").append("=");
        sb.append(target).append("&").append("du").append("=");
        sb.append(duration);
        sb.append("&");
        sb.append("app=sayhi&");
        // The match block adds the defaults, then g as the stored gender, gt fixed at 1, lan, the
        // region as a, and k as 1 or 0 from hasGender.
        if (includeMatchInfo) {
            JsonRequest.appendDefaults(sb);
            int gender = AppPreferences.getGender(context);
            String region = AppPreferences.getRegion(context);
            String matchLanguage = AppPreferences.getMatchLanguage(context);
            boolean hasGender = AppPreferences.hasGender(context);
            sb.append("g");
            sb.append("=");
            sb.append(gender);
            sb.append("&");
            sb.append("gt");
            sb.append("=");
            sb.append(1);
            sb.append("&");
            sb.append("lan").append("=").append(matchLanguage).append("&");
            sb.append("a").append("=").append(region).append("&");
            sb.append("k");
            sb.append("=");
            sb.append(hasGender ? 1 : 0);
            sb.append("&");
        }
        AppUtils.appendCommonParams(context, sb);
        RequestParams.setBody(ServerConfig.encodeRequest(sb.toString()));
    }

    public static void endCall(Activity activity, String target, int duration, boolean includeMatchInfo, UpdateListener updateListener) {
        // Building the request happens inside the task, so the preference reads and the network
        // call both stay off the caller's thread.
        ChatCache.executor.execute(() -> {
            try {
                JsonRequest endCallRequest = new EndCallRequest(activity, target, duration, includeMatchInfo);
                int result = endCallRequest.execute();
                if (updateListener != null) {
                    updateListener.onUpdate(result, endCallRequest.response);
                }
            } catch (Exception e) {
                // Any exception is only printed, and the listener gets no call at all.
                e.printStackTrace();
            }
        });
    }

    @Override
    protected final String getUrl() {
        return "https://api.chatservice.example/app/svc/endcall";
    }
}
