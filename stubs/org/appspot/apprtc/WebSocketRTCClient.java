// Stand-in for the AppRTC demo's WebSocketRTCClient (with this app's sendEvent): the signaling
// client of a call, over plain HTTP to the room server named by the room URL (through
// app.request.JsonRequest.redirect). POST <room url>/join/<room>?<url parameters> joins, by default
// with the app's session (s=app.request.ConnectionState.sessionKey), which tells the room server
// who the member is (the first member is the initiator; the second gets what the first already
// sent), POST /message/<room>/<client> sends a JSON message to the other member, GET
// /poll/<room>/<client> long-polls for messages, and POST /leave/<room>/<client> leaves (the other
// member then gets "bye"). Messages: offer/answer {type, sdp}, {type:"candidate", label, id,
// candidate}, {type:"remove-candidates", candidates}, {type:"bye"}, and app events (objects with
// their type in "e"). Events come on its own thread.
package org.appspot.apprtc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.EventData;
import app.request.JsonRequest;

public class WebSocketRTCClient implements AppRTCClient {
    private final SignalingEvents events;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "WebSocketRTCClient");
        t.setDaemon(true);
        return t;
    });
    private String roomUrl;
    private String roomId;
    private volatile String clientId;

    public WebSocketRTCClient(SignalingEvents events) {
        this.events = events;
    }

    @Override
    public void connectToRoom(final RoomConnectionParameters connectionParameters) {
        execute(() -> {
            roomUrl = JsonRequest.redirect(connectionParameters.roomUrl);
            roomId = connectionParameters.roomId;
            final String url = roomUrl + "/join/" + roomId + "?" + (connectionParameters.urlParameters != null
                    ? connectionParameters.urlParameters : "s=" + app.request.ConnectionState.sessionKey);
            final JSONObject room;
            try {
                room = new JSONObject(http("POST", url, ""));
            } catch (IOException | JSONException e) {
                events.onChannelError("HTTP POST to " + url + " error: " + e.getMessage());
                return;
            }
            final String result = room.optString("result");
            if (!"SUCCESS".equals(result)) {
                events.onChannelError("Room response error: " + result);
                return;
            }
            clientId = room.optString("client_id");
            // What the other member sent before this one joined: the offer and candidates go into
            // the parameters, anything else follows as messages.
            final JSONArray messages = room.optJSONArray("messages");
            SessionDescription offerSdp = null;
            final List<IceCandidate> candidates = new ArrayList<>();
            final List<JSONObject> rest = new ArrayList<>();
            for (int i = 0; messages != null && i < messages.length(); i++) {
                final JSONObject message = messages.optJSONObject(i);
                final String type = message.optString("type");
                if ("offer".equals(type)) {
                    offerSdp = new SessionDescription(SessionDescription.Type.OFFER, message.optString("sdp"));
                } else if ("candidate".equals(type)) {
                    candidates.add(toCandidate(message));
                } else {
                    rest.add(message);
                }
            }
            events.onConnectedToRoom(new SignalingParameters(room.optBoolean("is_initiator"), offerSdp, candidates));
            for (JSONObject message : rest) {
                dispatch(message);
            }
            final String member = clientId;
            final Thread poller = new Thread(() -> poll(member), "WebSocketRTCClient-poll");
            poller.setDaemon(true);
            poller.start();
        });
    }

    /** Long-polls for this member's messages until it leaves or the server forgets it. */
    private void poll(final String member) {
        final String url = roomUrl + "/poll/" + roomId + "/" + member;
        while (member.equals(clientId)) {
            final JSONObject reply;
            try {
                reply = new JSONObject(http("GET", url, null));
            } catch (IOException | JSONException e) {
                if (member.equals(clientId)) {
                    execute(() -> events.onChannelError("HTTP GET to " + url + " error: " + e.getMessage()));
                }
                return;
            }
            final JSONArray messages = reply.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                final JSONObject message = messages.optJSONObject(i);
                execute(() -> {
                    if (member.equals(clientId)) {
                        dispatch(message);
                    }
                });
            }
            if (!"SUCCESS".equals(reply.optString("result"))) {
                return;
            }
        }
    }

    private void dispatch(JSONObject message) {
        if (message.has("e")) {
            events.onWebSocketMessage(message.optString("e"), message);
            return;
        }
        final String type = message.optString("type");
        if ("offer".equals(type) || "answer".equals(type)) {
            events.onRemoteDescription(new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), message.optString("sdp")));
        } else if ("candidate".equals(type)) {
            events.onRemoteIceCandidate(toCandidate(message));
        } else if ("remove-candidates".equals(type)) {
            final JSONArray list = message.optJSONArray("candidates");
            final IceCandidate[] removed = new IceCandidate[list == null ? 0 : list.length()];
            for (int i = 0; i < removed.length; i++) {
                removed[i] = toCandidate(list.optJSONObject(i));
            }
            events.onRemoteIceCandidatesRemoved(removed);
        } else if ("bye".equals(type)) {
            events.onChannelClose();
        }
    }

    private static IceCandidate toCandidate(JSONObject json) {
        return new IceCandidate(json.optString("id"), json.optInt("label"), json.optString("candidate"));
    }

    private static JSONObject toJson(IceCandidate candidate) throws JSONException {
        return new JSONObject().put("type", "candidate").put("label", candidate.sdpMLineIndex)
                .put("id", candidate.sdpMid).put("candidate", candidate.sdp);
    }

    @Override
    public void sendOfferSdp(SessionDescription sdp) {
        // The loopback flag is never read: unlike the AppRTC demo's client, which in loopback mode
        // turns the offer into an answer and hands it back through onRemoteDescription, this one
        // only posts it to the room.
        sendDescription(sdp);
    }

    @Override
    public void sendAnswerSdp(SessionDescription sdp) {
        sendDescription(sdp);
    }

    private void sendDescription(final SessionDescription sdp) {
        execute(() -> {
            try {
                // Offers and answers both go out as HTTP posts here, whereas the AppRTC demo's
                // client posts only the initiator's messages over HTTP and sends the other
                // member's over its WebSocket.
                send(new JSONObject().put("type", sdp.type.canonicalForm()).put("sdp", sdp.description));
            } catch (JSONException e) {
                events.onChannelError(e.toString());
            }
        });
    }

    @Override
    public void sendLocalIceCandidate(final IceCandidate candidate) {
        execute(() -> {
            try {
                send(toJson(candidate));
            } catch (JSONException e) {
                events.onChannelError(e.toString());
            }
        });
    }

    @Override
    public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates) {
        execute(() -> {
            try {
                final JSONArray list = new JSONArray();
                for (IceCandidate candidate : candidates) {
                    list.put(toJson(candidate));
                }
                send(new JSONObject().put("type", "remove-candidates").put("candidates", list));
            } catch (JSONException e) {
                events.onChannelError(e.toString());
            }
        });
    }

    /** Sends an app event (its JSON, type in "e") to the other member. */
    public void sendEvent(final EventData event) {
        execute(() -> send(event.getJson()));
    }

    /** Posts a message into the room; not connected, it is dropped. */
    private void send(JSONObject message) {
        // Before joining or after leaving, the message is dropped without any event, whereas the
        // AppRTC demo's client reports onChannelError when asked to send while not connected.
        if (clientId == null) {
            return;
        }
        final String url = roomUrl + "/message/" + roomId + "/" + clientId;
        try {
            final JSONObject reply = new JSONObject(http("POST", url, message.toString()));
            if (!"SUCCESS".equals(reply.optString("result"))) {
                events.onChannelError("Non-200 response to POST to URL: " + url + " : " + reply);
            }
        } catch (IOException | JSONException e) {
            events.onChannelError("HTTP POST to " + url + " error: " + e.getMessage());
        }
    }

    @Override
    public void disconnectFromRoom() {
        execute(() -> {
            final String member = clientId;
            clientId = null;
            if (member != null) {
                try {
                    http("POST", roomUrl + "/leave/" + roomId + "/" + member, "");
                } catch (IOException e) {
                    events.onChannelError("HTTP POST to " + roomUrl + "/leave/" + roomId + " error: " + e.getMessage());
                }
            }
            executor.shutdown();
        });
    }

    private void execute(Runnable task) {
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    private static String http(String method, String url, String body) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(15000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Non-200 response " + connection.getResponseCode());
            }
            final ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                final byte[] buffer = new byte[4096];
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
