package app.request;

import android.content.Context;

import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;

/**
 * The session that the host app hands in (Intent extra chrl.dt6, sent as "s"), and the check made
 * before a request is queued.
 */
public final class ConnectionState {
    /**
     * Public and writable from anywhere; an empty string counts as no session, same as null.
     */
    public static String sessionKey;

    private ConnectionState() {
    }

    public static boolean hasSession() {
        return sessionKey != null && sessionKey.length() > 0;
    }

    /**
     * True when a request may be sent. Otherwise the listener (if any) gets 103 (no session) or
     * 19235 (no network) at once, nothing is sent, and false is returned.
     */
    public static boolean checkConnection(Context context, UpdateListener listener) {
        int code = 0;
        // The session is checked first, so with neither a session nor a network the code is 103.
        if (!hasSession()) {
            code = JsonRequest.RESULT_NOT_CONNECTED;
        } else if (!AppUtils.isNetworkConnected(context)) {
            code = JsonRequest.RESULT_NO_NETWORK;
        }
        // With a null listener the failure shows only in the false return.
        if (code != 0 && listener != null) {
            listener.onUpdate(code, null);
        }
        return code == 0;
    }
}
