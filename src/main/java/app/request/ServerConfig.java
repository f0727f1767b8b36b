package app.request;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.filters.ProfileHelper;
import util.AppUtils;

public abstract class ServerConfig extends JsonRequest {
    /**
     * encodeRequest returns "" until this holds a non-empty key.
     */
    public static String rc4Key = "";

    /**
     * iso-8859-1 maps each char from 0 to 255 to one byte and back, so the raw cipher bytes
     * survive the round trip through String. RC4 is a stream cipher, so update alone returns all
     * output bytes.
     */
    private static String rc4Encrypt(String text, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        final byte[] rc4Key = key.getBytes("iso-8859-1");
        final Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rc4Key, "RC4"));

        return new String(cipher.update(text.getBytes("iso-8859-1")), "iso-8859-1");
    }

    /**
     * This returns "" when no key is set or when any step throws; errors are only logged.
     */
    public static String encodeRequest(String params) {
        try {
            if (rc4Key == null || rc4Key.length() == 0) {
                return "";
            }
            // The encrypted bytes are Base64-encoded and then URL-encoded so they can be sent as a
            // form parameter value.
            final String encText = ProfileHelper.encodeBase64(rc4Encrypt(params, rc4Key).getBytes("iso-8859-1"));
            return URLEncoder.encode(encText, "UTF-8");
        } catch (Exception e) {
            AppUtils.logError("LoginReq", e);
        }
        return "";
    }

    /**
     * This uses the same encoding as encodeRequest, but the RC4 key is recovered from the embedded
     * data on each call instead of being read from rc4Key.
     */
    public static String encodeWithRsaKey(String params) {
        try {
            final Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            final RSAPublicKeySpec keySpec = new RSAPublicKeySpec(
                    new BigInteger("4806989335106421368291704758764862065553594443916015927383349214540550992293235126345771747466782734032349170305902614244604083194025523861400606479779547"),
                    new BigInteger("65537"));
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(keySpec));

            String key = "";

            try {
                final byte[] mybyte = "H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==".getBytes("iso-8859-1");
                key  = new String(rsa.doFinal(ProfileHelper.decodeBase64(mybyte, mybyte.length)));
            } catch (UnsupportedEncodingException u) {
                // This fallback uses the platform charset, which gives the same bytes for this
                // ASCII-only Base64 text.
                final byte[] mybyte = "H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==".getBytes();
                key  = new String(rsa.doFinal(ProfileHelper.decodeBase64(mybyte, mybyte.length)));
            }

            return URLEncoder.encode(ProfileHelper.encodeBase64(rc4Encrypt(params, key).getBytes("iso-8859-1")), "UTF-8");
        } catch (Exception e) {
            // Any failure is logged and "" is returned.
            AppUtils.logError("LoginReq", e);
        }
        return "";
    }

    protected ServerConfig() {
        super(false, false);
    }
}
