package app.filters;

import android.util.Base64;

/**
 * Base64 for the request parameters (app.request.ServerConfig).
 */
public final class ProfileHelper {
    private ProfileHelper() {
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(byte[] data, int length) {
        return Base64.decode(data, 0, length, Base64.DEFAULT);
    }
}
