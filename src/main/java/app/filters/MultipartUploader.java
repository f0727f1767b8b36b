/*
 * Collects named files and writes them, in the order they were added, as parts of one request
 * body; each part gives its file name and an octet-stream type, and a final boundary closes the
 * body. The target URL first passes through JsonRequest.redirect. The reply body is read whole and
 * decoded as UTF-8, and the connection is disconnected whether or not this succeeds.
 */
package app.filters;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import app.request.JsonRequest;

/**
 * Uploads files as one multipart/form-data POST to a URL that already carries the request's
 * parameters, and returns the reply's text.
 */
public final class MultipartUploader {
    /**
     * Computed once when the class loads, so every upload in the process uses the same boundary.
     */
    private static final String BOUNDARY = "----moxi" + Long.toHexString(System.currentTimeMillis());
    private final URL url;
    /**
     * LinkedHashMap keeps insertion order, and adding a field name again replaces its file while
     * keeping its place.
     */
    private final Map<String, File> files = new LinkedHashMap<>();

    public MultipartUploader(URL url) {
        this.url = url;
    }

    public void addFile(String field, File file) {
        files.put(field, file);
    }

    public String upload() throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(JsonRequest.redirect(url.toString())).openConnection();
        // setDoOutput must be set before getOutputStream so that a body can be written.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        try {
            final DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            final byte[] buffer = new byte[4096];
            for (Map.Entry<String, File> entry : files.entrySet()) {
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + entry.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                try (InputStream in = new FileInputStream(entry.getValue())) {
                    int n;
                    // read returns -1 at the end of a stream, and the > 0 test also stops on 0.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                // A CRLF ends each part's data before the next boundary line.
                out.writeBytes("\r\n");
            }
            // The closing boundary carries a trailing --.
            out.writeBytes("--" + BOUNDARY + "--\r\n");
            // Closing the stream completes the request body before the reply is read.
            out.close();
            final ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // getInputStream throws IOException for HTTP error statuses, so such replies reach the
            // caller as exceptions.
            try (InputStream in = connection.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    reply.write(buffer, 0, n);
                }
            }
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
