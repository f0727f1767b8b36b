package app.request;

import android.app.Activity;
import android.content.Context;

import java.net.URLEncoder;

import app.common.AppUtils;
import app.device.DeviceIdProvider;
import app.recycler.ui.UpdateListener;

public final class ServerConnector extends JsonRequest {
    /**
     * This value selects the endpoint in getUrl: 0, 1 or 2. Any other value yields an empty URL.
     */
    private final int variant;

    /**
     * This runs on the calling thread, and the listener is skipped if building or running the
     * request throws.
     */
    public static void requestUpdate(Activity activity, int p1, int p2, String gui, boolean status, boolean klima, boolean gametimes, UpdateListener listener) {
        try {
            final JsonRequest request = new ServerConnector(activity, p1, p2, gui, status, klima, gametimes);
            listener.onUpdate(request.execute(), request.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This appends the g, gt, lan, a and k pairs, each ending in '&', and returns the same
     * builder. gt is 0 when l is true and 1 otherwise.
     */
    public static StringBuilder appendParams(StringBuilder params, int st, String gui, boolean k, boolean p, boolean l) {
        int kk = k ? 1 : 0;
        final String lang = app.filters.AppUtils.getLanguageCode();
        params.append("g").append("=").append(st).append("&")
                .append("gt").append("=").append(l ? 0 : 1).append("&")
                .append("lan").append("=").append(lang).append("&")
                .append("a").append("=").append(gui).append("&");
        // flags: bit 0 from k, bit 1 from p
        if (p) {
            // With k and p both true, kk is 3; with p alone, kk is 2.
            kk |= 2;
        }
        params.append("k").append("=").append(kk).append("&");
        return params;
    }

    /**
     * requestUpdate passes its p1 as variant and its p2 as st.
     */
    private ServerConnector(Context context, int variant, int st, String gui, boolean k, boolean p, boolean l) {
        super(false, true);
        this.variant = variant;

        final StringBuilder params = new StringBuilder("s").append("=").append(ConnectionState.sessionKey).append("&");
        JsonRequest.appendDefaults(params);
        appendParams(params, st, gui, k, p, l);

        try {
            final String deviceId = DeviceIdProvider.get(context).getId();
            // rdid is added only for a non-empty id, and a failure to obtain the id leaves the
            // other parameters as they are.
            if (deviceId != null && deviceId.length() > 0) {
                params.append("rdid").append("=").append(URLEncoder.encode(deviceId, "UTF-8"));
                params.append("&");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        app.filters.AppUtils.appendCommonParams(context, params);
        RequestParams.put("ed", ServerConfig.encodeRequest(params.toString()));
    }

    public static void submit(Activity activity, int s, int g, String lang, boolean gt, boolean kl, UpdateListener listener) {
        if (!ConnectionState.checkConnection(activity, listener)) {
            return;
        }

        // This returns at once, and the work runs on the shared executor.
        AppUtils.executor.execute(new MainTabFragment(activity, s, g, lang, gt, kl, listener));
    }

    @Override
    protected final String getUrl() {
        switch (variant) {
            case 0:
                return "https://rs.chatservice.example/main/call";
            case 1:
                return "https://rs.chatservice.example/alt/main/call";
            case 2:
                return "https://rs.quickchat.example/quick/call";
        }
        return "";
    }
}
