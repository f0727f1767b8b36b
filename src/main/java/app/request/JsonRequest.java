package app.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Base of the server requests: a subclass names its URL and fills {@link #RequestParams};
 * {@link #execute()} sends them and keeps the JSON reply in {@link #response}.
 */
public abstract class JsonRequest {
    /** Local result codes: no session, server or network not reached, reply not understood. */
    public static final int RESULT_NOT_CONNECTED = 103;
    public static final int RESULT_NO_NETWORK = 19235;
    public static final int RESULT_FAILED = 159;

    /** The parameters of one request, kept in order as "k=v&..."; values are sent as given. */
    public static final class Params {
        private final StringBuilder query = new StringBuilder();

        /**
         * The first pair gets no '&': put("a","1").put("b","2") gives "a=1&b=2". A repeated key is
         * appended again, not replaced.
         */
        public Params put(String key, String value) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(key).append('=').append(value);
            return this;
        }

        public Params putInt(String key, int value) {
            return put(key, String.valueOf(value));
        }

        /** The encoded parameters (ServerConfig), sent as "ed". */
        public Params setBody(String encoded) {
            return put("ed", encoded);
        }

        /** Adds the defaults, see {@link #appendDefaults(StringBuilder)}. */
        public Params addDefaults() {
            // Unlike appendDefaults, no trailing '&' is added; put supplies the separator.
            return put("tz", String.valueOf(timeZone()));
        }

        @Override
        public String toString() {
            return query.toString();
        }
    }

    /**
     * Filled by the subclass before execute(); execute() appends "s" on each call, so a second
     * call sends "s" twice.
     */
    protected final Params RequestParams = new Params();
    private final boolean addSessionId;
    private final boolean isGet;

    /**
     * Set by execute(); null when the reply could not be read, and untouched when the request is
     * refused for lack of a session.
     */
    public JSONObject response;

    /**
     * @param addSessionId send the session as "s"; without one the request is refused (103)
     * @param isGet        GET with the parameters in the URL, else POST through {@link #postMultipart()}
     */
    protected JsonRequest(boolean addSessionId, boolean isGet) {
        this.addSessionId = addSessionId;
        this.isGet = isGet;
    }

    protected abstract String getUrl();

    /**
     * Points the scheme and host of url at the system property moxi.server (for example
     * http://127.0.0.1:40123) when it is set; else returns url unchanged.
     */
    public static String redirect(String url) {
        final String server = System.getProperty("moxi.server");
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        // Every leading scheme is skipped: a host can get "http://" prefixed once more (TrackingInstant
        // prefixes it in each Application, and tests create one each).
        int host = 0;
        while (url.startsWith("http://", host) || url.startsWith("https://", host)) {
            host = url.indexOf("://", host) + 3;
        }
        // Everything from the first '/' after the host on is kept; with no '/' the rest is empty.
        final int path = url.indexOf('/', host);
        final String rest = path < 0 ? "" : url.substring(path);
        // A trailing '/' on the server is dropped so the path's own '/' is not doubled.
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }

    /**
     * Appends the defaults that the server keeps in the caller's profile: "tz", the device's time
     * zone in half hours (the profile screens show a partner's local time from it).
     */
    public static StringBuilder appendDefaults(StringBuilder params) {
        // Ends with '&' so the next pair can be appended directly.
        return params.append("tz").append("=").append(timeZone()).append("&");
    }

    private static int timeZone() {
        // Offset at this instant, so daylight saving counts. Integer division truncates: UTC+5:45
        // is 20700000 ms, 11.5 half hours, sent as 11.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (30 * 60 * 1000);
    }

    /**
     * Sends the request and returns the reply's result code "r" (0 = ok), or a local code:
     * 103 without a session, 19235 when the server can't be reached, 159 for a reply that isn't
     * a JSON object with "r".
     */
    public int execute() {
        // Without a session nothing is sent.
        if (addSessionId) {
            if (!ConnectionState.hasSession()) {
                return RESULT_NOT_CONNECTED;
            }
            RequestParams.put("s", ConnectionState.sessionKey);
        }
        try {
            response = isGet ? get() : postMultipart();
            // getInt throws when "r" is absent or not a number; the generic catch turns that into
            // 159.
            return response == null ? RESULT_FAILED : response.getInt("r");
        } catch (IOException | UncheckedIOException e) {
            // Also reached on an HTTP error status, since getInputStream throws an IOException for
            // it; UncheckedIOException is the same failure wrapped by postMultipart.
            e.printStackTrace();
            return RESULT_NO_NETWORK;
        } catch (Exception e) {
            e.printStackTrace();
            return RESULT_FAILED;
        }
    }

    private JSONObject get() throws Exception {
        final String url = getUrl();
        final String query = RequestParams.toString();
        // The query is joined with '&' when the URL already has a '?': "u?a=1" plus "b=2" gives
        // "u?a=1&b=2".
        final String full = query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        return read(open(full, "GET"));
    }

    /**
     * POSTs the parameters as a form to getUrl() (a subclass with files overrides this); null for
     * a reply that can't be read, UncheckedIOException when the server can't be reached.
     */
    protected JSONObject postMultipart() {
        try {
            final HttpURLConnection connection = open(getUrl(), "POST");
            // Must come before getOutputStream, which otherwise refuses to give a body stream.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            final OutputStream out = connection.getOutputStream();
            out.write(RequestParams.toString().getBytes("UTF-8"));
            // The body is closed before read(), which then waits for the reply.
            out.close();
            return read(connection);
        } catch (IOException e) {
            // Wrapped so execute() can still tell unreachable (19235) from unreadable (null, 159)
            // through a method without checked exceptions.
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(redirect(url)).openConnection();
        connection.setRequestMethod(method);
        // 15 s to connect and 30 s to read; a timeout is an IOException, so it ends as 19235.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static JSONObject read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The reply must be a JSON object; an array or plain text throws, which execute() maps
            // to 159.
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            // Runs even when reading or parsing throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
