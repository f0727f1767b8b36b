package app.filters;

import android.util.Base64;

/**
 * Base64 for the request parameters (app.request.ServerConfig).
 */
public final class ProfileHelper {
    private ProfileHelper() {
    }

    public static String encodeBase64(byte[] data) {
        // NO_WRAP keeps line breaks out of the parameter. For example, "abc" gives "YWJj".
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Its only caller unwraps the key that ServerConfig.encodeWithRsaKey hides; this build decodes no
     * hidden key, so it throws and encodeWithRsaKey logs the failure and returns "".
     */
    public static byte[] decodeBase64(byte[] data, int length) {
        throw new UnsupportedOperationException("the hidden key is not decoded here");
    }
}
