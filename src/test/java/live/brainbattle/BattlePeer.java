package live.brainbattle;

import org.appspot.apprtc.CallPeer;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The opponent: joins the room on the stand-in server as another player and plays through its requests. */
final class BattlePeer {
    final CallPeer call;
    final List<JSONObject> events;
    private final String base;
    private final String session;
    private final String room;

    BattlePeer(String base, String session, String room) {
        this.base = base;
        this.session = session;
        this.room = room;
        call = new CallPeer(false).join(base, room);
        events = call.events;
    }

    /** POSTs form to /v1/name as this player; the reply. */
    JSONObject request(String name, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/v1/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("s=" + session + "&d=" + room + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    JSONObject last(String type) {
        JSONObject found = null;
        for (JSONObject e : events) {
            if (type.equals(e.optString("e"))) found = e;
        }
        return found;
    }

    void leave() {
        call.leave();
    }
}
