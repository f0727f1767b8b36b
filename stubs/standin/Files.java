package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the app's CDN hosts (flags, language names, icons and avatars, gift images and the
 * gift animations' pictures, filter images, the effects panel's frames and animation packs,
 * plug-in animation configs and frames): serves the placeholder files under files/ in the data
 * folder by their URL path, 404 for others. Each top-level entry of files/ gets its own route.
 */
final class Files implements HttpHandler {
    private final File root;

    private Files(File root) {
        this.root = root;
    }

    static void register(StandInServer server) {
        final File root = new File(System.getProperty("standin.data", "stubs/standin"), "files");
        final File[] entries = root.listFiles();
        if (entries == null) {
            return;
        }
        final Files handler = new Files(root);
        for (File entry : entries) {
            server.route("/" + entry.getName(), handler);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        final byte[] body = java.nio.file.Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
