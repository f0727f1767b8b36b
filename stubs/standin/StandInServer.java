package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the chat service's servers (the request hosts that the app names: the call, points,
 * profile, block, report, quiz and rating services). It is not the real service: it listens on
 * 127.0.0.1 only, holds its users, points, hearts, stars, blocks, likes, reports, quiz questions
 * and match rooms in memory (seeded from data.json in this folder, or in the folder named by the
 * system property standin.data), decodes each request's "ed" with the
 * session's RC4 key and computes its answers from what it holds. It has no copy of the key that
 * the app hides for anonymous requests, so it refuses those ("A=1").
 * Start it by hand: java -cp <classes>:<android-all jar> standin.StandInServer [port]
 * and point the app at it with -Dmoxi.server=http://127.0.0.1:PORT.
 */
public final class StandInServer {
    private final HttpServer http;
    public final Store store;
    public final Rooms rooms;

    private StandInServer(int port) throws IOException {
        store = Store.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        // Each part registers its handlers here, one line each.
        final Requests requests = new Requests(store);
        route("/", requests);
        Files.register(this, requests);
        rooms = new Rooms(this);
        store.quiz = new Quiz(this);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static StandInServer start() {
        try {
            return new StandInServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** The query and (form) body parameters of a request, URL-decoded. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        final Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        final String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
        }
        return params;
    }

    /** Splits "k=v&k2=v2" into map, URL-decoding each value. */
    public static void parse(String query, Map<String, String> map) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        final byte[] body = json.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        final StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.base());
    }
}
