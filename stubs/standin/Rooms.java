package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the call service's room (signaling) server, the part of StandInServer that the
 * org.appspot.apprtc stand-in talks to. A room holds at most two members; the first to join is
 * the initiator. POST /join/ROOM?s=SESSION gives {result, client_id, is_initiator, messages}
 * (messages: what the other member sent while alone in the room; s, the member's session, may be
 * empty); POST /message/ROOM/CLIENT with a JSON body passes that message on to the other member;
 * GET /poll/ROOM/CLIENT waits up to a second for the member's messages {result, messages}; POST
 * /leave/ROOM/CLIENT leaves, and the other member gets {"type":"bye"}. Other standin parts post
 * into a room (or to the member of a session) with post() and see what happens in rooms through a
 * Listener.
 */
public final class Rooms implements HttpHandler {
    /** Sees each message a member sends, and joins and leaves as {"type":"join"} / {"type":"leave"}. */
    public interface Listener {
        void onRoomMessage(String roomId, String clientId, JSONObject message);
    }

    private static final long POLL_MS = 1000;

    /** Room id -> (client id -> messages waiting for that member), plus what a lone member sent. */
    private final Map<String, Map<String, List<JSONObject>>> rooms = new HashMap<>();
    private final Map<String, List<JSONObject>> unsent = new HashMap<>();
    /** Client id -> the session that the member joined with. */
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int lastClient;

    Rooms(StandInServer server) {
        for (String path : new String[] {"/join/", "/message/", "/leave/", "/poll/"}) {
            server.route(path, this);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Sends a message from the server to every member of the room; false when the room is empty. */
    public synchronized boolean post(String roomId, JSONObject message) {
        final Map<String, List<JSONObject>> members = rooms.get(roomId);
        if (members == null) {
            return false;
        }
        for (List<JSONObject> queue : members.values()) {
            queue.add(message);
        }
        notifyAll();
        return true;
    }

    /** Sends a message from the server to the member of the room who joined with session; false when none did. */
    public synchronized boolean post(String roomId, String session, JSONObject message) {
        final Map<String, List<JSONObject>> members = rooms.get(roomId);
        if (members == null) {
            return false;
        }
        boolean sent = false;
        for (Map.Entry<String, List<JSONObject>> member : members.entrySet()) {
            if (session.equals(sessions.get(member.getKey()))) {
                member.getValue().add(message);
                sent = true;
            }
        }
        notifyAll();
        return sent;
    }

    /** The number of members in the room. */
    public synchronized int size(String roomId) {
        final Map<String, List<JSONObject>> members = rooms.get(roomId);
        return members == null ? 0 : members.size();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final String[] path = exchange.getRequestURI().getPath().split("/");
        final String body = new String(StandInServer.readAll(exchange.getRequestBody()), "UTF-8");
        JSONObject reply;
        try {
            if (path.length == 3 && "join".equals(path[1])) {
                final Map<String, String> query = new HashMap<>();
                StandInServer.parse(exchange.getRequestURI().getRawQuery(), query);
                reply = join(path[2], query.get("s"));
            } else if (path.length == 4 && "message".equals(path[1])) {
                reply = message(path[2], path[3], new JSONObject(body));
            } else if (path.length == 4 && "leave".equals(path[1])) {
                reply = leave(path[2], path[3]);
            } else if (path.length == 4 && "poll".equals(path[1])) {
                reply = poll(path[2], path[3]);
            } else {
                reply = new JSONObject().put("result", "NOT_FOUND");
            }
        } catch (JSONException e) {
            reply = new JSONObject();
            try {
                reply.put("result", "BAD_REQUEST");
            } catch (JSONException ignored) {
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        StandInServer.reply(exchange, 200, reply);
    }

    private JSONObject join(String roomId, String session) throws JSONException {
        final String clientId;
        final JSONObject reply = new JSONObject();
        synchronized (this) {
            Map<String, List<JSONObject>> members = rooms.get(roomId);
            if (members == null) {
                members = new LinkedHashMap<>();
                rooms.put(roomId, members);
            }
            if (members.size() >= 2) {
                return reply.put("result", "FULL");
            }
            clientId = String.valueOf(++lastClient);
            final List<JSONObject> waiting = unsent.remove(roomId);
            reply.put("result", "SUCCESS").put("client_id", clientId).put("is_initiator", members.isEmpty())
                    .put("messages", new JSONArray(waiting == null ? new ArrayList<JSONObject>() : waiting));
            members.put(clientId, new ArrayList<JSONObject>());
            sessions.put(clientId, session);
        }
        tell(roomId, clientId, new JSONObject().put("type", "join"));
        return reply;
    }

    private JSONObject message(String roomId, String clientId, JSONObject message) throws JSONException {
        synchronized (this) {
            final Map<String, List<JSONObject>> members = rooms.get(roomId);
            if (members == null || !members.containsKey(clientId)) {
                return new JSONObject().put("result", "INVALID_CLIENT");
            }
            if (members.size() == 1) {
                // Alone in the room: kept for the member who joins next.
                List<JSONObject> waiting = unsent.get(roomId);
                if (waiting == null) {
                    waiting = new ArrayList<>();
                    unsent.put(roomId, waiting);
                }
                waiting.add(message);
            }
            for (Map.Entry<String, List<JSONObject>> member : members.entrySet()) {
                if (!member.getKey().equals(clientId)) {
                    member.getValue().add(message);
                }
            }
            notifyAll();
        }
        tell(roomId, clientId, message);
        return new JSONObject().put("result", "SUCCESS");
    }

    private JSONObject leave(String roomId, String clientId) throws JSONException {
        synchronized (this) {
            final Map<String, List<JSONObject>> members = rooms.get(roomId);
            if (members == null || members.remove(clientId) == null) {
                return new JSONObject().put("result", "INVALID_CLIENT");
            }
            sessions.remove(clientId);
            for (List<JSONObject> queue : members.values()) {
                queue.add(new JSONObject().put("type", "bye"));
            }
            if (members.isEmpty()) {
                rooms.remove(roomId);
                unsent.remove(roomId);
            }
            notifyAll();
        }
        tell(roomId, clientId, new JSONObject().put("type", "leave"));
        return new JSONObject().put("result", "SUCCESS");
    }

    private synchronized JSONObject poll(String roomId, String clientId) throws JSONException, InterruptedException {
        final long end = System.currentTimeMillis() + POLL_MS;
        List<JSONObject> queue = queue(roomId, clientId);
        while (queue != null && queue.isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
            queue = queue(roomId, clientId);
        }
        if (queue == null) {
            return new JSONObject().put("result", "NOT_IN_ROOM");
        }
        final JSONArray messages = new JSONArray(queue);
        queue.clear();
        return new JSONObject().put("result", "SUCCESS").put("messages", messages);
    }

    private List<JSONObject> queue(String roomId, String clientId) {
        final Map<String, List<JSONObject>> members = rooms.get(roomId);
        return members == null ? null : members.get(clientId);
    }

    private void tell(String roomId, String clientId, JSONObject message) {
        for (Listener listener : listeners) {
            listener.onRoomMessage(roomId, clientId, message);
        }
    }
}
