package requests;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.widget.q_2;

import live.alohanow.MatchFlipActivity;

import check.ConnectionState;
import check.JsonRequest;
import check.ServerConfig;

import app.common.AppPreferences;
import filters.AppUtils;
import app.recycler.ui.UpdateListener;
import ui.ChatCache;

public final class EndCallRequest extends JsonRequest {
    private EndCallRequest(Context context, String target, int duration, boolean includeMatchInfo) {
        super(false, true);
        StringBuilder sb = q_2.e("s", "=");
        androidx.activity.result.a_2.g(sb, ConnectionState.session, "&", "d", "=");
        androidx.activity.result.a_2.g(sb, target, "&", "du", "=");
        sb.append(duration);
        sb.append("&");
        sb.append("app=sayhi&");
        // Match information is added only on request: base parameters, gender, the fixed gt=1,
        // language, region and the gender flag.
        if (includeMatchInfo) {
            JsonRequest.appendBaseParams(sb);
            int gender = AppPreferences.getGender(context);
            String region = AppPreferences.getRegion(context);
            String matchLanguage = AppPreferences.getMatchLanguage(context);
            boolean hasGender = AppPreferences.hasGender(context);
            // languages and defaultValue are read here but never appended.
            String[] languages = AppPreferences.SUPPORTED_LANGUAGES;
            int defaultValue = MatchFlipActivity.DEFAULT_VALUE;
            sb.append("g");
            sb.append("=");
            sb.append(gender);
            sb.append("&");
            sb.append("gt");
            sb.append("=");
            sb.append(1);
            sb.append("&");
            androidx.activity.result.a_2.g(sb, "lan", "=", matchLanguage, "&");
            androidx.activity.result.a_2.g(sb, "a", "=", region, "&");
            sb.append("k");
            sb.append("=");
            sb.append(hasGender ? 1 : 0);
            sb.append("&");
        }
        AppUtils.appendDeviceParams(context, sb);
        params.setBody(ServerConfig.encode(sb.toString()));
    }

    public static void endCall(Activity activity, String target, int duration, boolean includeMatchInfo, UpdateListener updateListener) {
        // The request runs on the shared executor. A null listener is allowed, and exceptions are
        // only printed.
        ChatCache.executor.execute(() -> {
            try {
                JsonRequest endCallRequest = new EndCallRequest(activity, target, duration, includeMatchInfo);
                int result = endCallRequest.send();
                if (updateListener != null) {
                    updateListener.onUpdate(result, endCallRequest.response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected final String getUrl() {
        return "https://api.chatservice.example/app/svc/endcall";
    }
}
