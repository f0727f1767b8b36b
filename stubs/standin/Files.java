package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the app's CDN hosts (flags, language names, icons and avatars, gift images and the
 * gift animations' pictures, filter images, the effects panel's frames and animation packs,
 * plug-in animation configs and frames, the effects' icons, the profiles' large photos): serves
 * the placeholder files under files/ in the data folder by their URL path. Each top-level entry of
 * files/ gets its own route; a path that only starts like one goes on to the requests' handler.
 */
final class Files implements HttpHandler {
    private final File root;
    private final HttpHandler requests;

    private Files(File root, HttpHandler requests) {
        this.root = root;
        this.requests = requests;
    }

    static void register(StandInServer server, HttpHandler requests) {
        final File root = new File(System.getProperty("standin.data", "stubs/standin"), "files");
        final File[] entries = root.listFiles();
        if (entries == null) {
            return;
        }
        final Files handler = new Files(root, requests);
        for (File entry : entries) {
            server.route("/" + entry.getName(), handler);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            requests.handle(exchange);
            return;
        }
        final byte[] body = java.nio.file.Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
