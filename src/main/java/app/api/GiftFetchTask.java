package app.api;

import android.content.Context;

import java.io.File;
import java.net.URLEncoder;

import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;
import ui.GiftCache;

/**
 * Background work by kind. Kind 0 translates a chat text into a language (the translation
 * request of the chat server) and hands the translation to the listener as onUpdate(0, text), or
 * the failure code with null. Kind 1 downloads a gift image into the cache file
 * (GiftCache.fetchGift).
 */
public final class GiftFetchTask implements Runnable {
    /**
     * For kind 1, owner must be a GiftCache and value a File. For any other kind, owner must be a
     * Context and value the text String. Kind 0 catches a wrong type and reports failure; kind 1
     * throws.
     */
    private final Object owner;
    private final String key;
    private final Object value;
    private final UpdateListener listener;
    private final int kind;

    public GiftFetchTask(Object owner, String key, Object value, UpdateListener listener, int kind) {
        this.owner = owner;
        this.key = key;
        this.value = value;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 1 is treated as a translation.
        if (kind == 1) {
            GiftCache.fetchGift((GiftCache) owner, key, (File) value, listener);
            return;
        }
        try {
            TranslateRequest request = new TranslateRequest((Context) owner, key, (String) value);
            int result = request.execute();
            // "d" is read only on result 0. If "d" is missing, or the listener itself throws, the
            // catch reports RESULT_FAILED to the listener.
            listener.onUpdate(result, result == 0 ? request.response.getString("d") : null);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onUpdate(JsonRequest.RESULT_FAILED, null);
        }
    }

    /** POST .../svc/tls: s, d = the text (URL-encoded), lan = the target language; reply "d". */
    static final class TranslateRequest extends JsonRequest {
        TranslateRequest(Context context, String language, String text) throws Exception {
            super(false, false);
            // Only the text is URL-encoded. The language is appended as given, so it must already
            // be URL-safe.
            StringBuilder sb = new StringBuilder("s=").append(ConnectionState.sessionKey)
                    .append("&d=").append(URLEncoder.encode(text, "UTF-8"))
                    .append("&lan=").append(language).append("&");
            // The trailing "&" lets the common parameters follow as further pairs.
            AppUtils.appendCommonParams(context, sb);
            // The whole query is encoded by ServerConfig and sent as the single "ed" parameter.
            RequestParams.put("ed", ServerConfig.encodeRequest(sb.toString()));
        }

        @Override
        protected final String getUrl() {
            return "https://api.chatservice.example/app/svc/tls";
        }
    }
}
