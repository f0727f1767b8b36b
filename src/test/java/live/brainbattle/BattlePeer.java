package live.brainbattle;

import org.appspot.apprtc.CallPeer;
import org.json.JSONObject;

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
        // The opponent joins without video. events is the call's own list, so it grows as the call
        // receives messages.
        call = new CallPeer(false).join(base, room);
        events = call.events;
    }

    /** POSTs form to /v1/name as this player; the reply. */
    JSONObject request(String name, String form) throws Exception {
        return CallPeer.request(base, session, name, "d=" + room + "&" + form);
    }

    /**
     * Returns the latest event whose "e" is type, or null while none has arrived.
     */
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
