package live.brainbattle;

import android.content.Context;

import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoSink;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The opponent: joins the room on the stand-in server as another player and plays through its requests. */
final class BattlePeer implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents {
    final List<JSONObject> events = new CopyOnWriteArrayList<>();
    volatile boolean connected;
    private final String base;
    private final String session;
    private final String room;
    private final WebSocketRTCClient signaling = new WebSocketRTCClient(this);
    private final PeerConnectionClient peer;
    private volatile boolean initiator;

    BattlePeer(Context context, String base, String session, String room) {
        this.base = base;
        this.session = session;
        this.room = room;
        peer = new PeerConnectionClient(context, EglBase.create(), new PeerConnectionClient.PeerConnectionParameters(false, false,
                false, 0, 0, 0, 0, "VP8", true, false, 0, "OPUS", false, false, false, false, false, false, false, false, false, null), this);
        peer.createPeerConnectionFactory(new PeerConnectionFactory.Options());
        signaling.connectToRoom(new AppRTCClient.RoomConnectionParameters(base, room, false));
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
        signaling.disconnectFromRoom();
        peer.close();
    }

    @Override public void onConnectedToRoom(AppRTCClient.SignalingParameters params) {
        initiator = params.initiator;
        peer.createPeerConnection((VideoSink) null, (VideoSink) null, null, params);
        if (initiator) {
            peer.createOffer();
        } else {
            if (params.offerSdp != null) {
                peer.setRemoteDescription(params.offerSdp);
                peer.createAnswer();
            }
            for (IceCandidate c : params.iceCandidates) {
                peer.addRemoteIceCandidate(c);
            }
        }
    }
    @Override public void onRemoteDescription(SessionDescription sdp) {
        peer.setRemoteDescription(sdp);
        if (!initiator) {
            peer.createAnswer();
        }
    }
    @Override public void onRemoteIceCandidate(IceCandidate candidate) { peer.addRemoteIceCandidate(candidate); }
    @Override public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) { peer.removeRemoteIceCandidates(candidates); }
    @Override public void onChannelClose() { }
    @Override public void onChannelError(String description) { }
    @Override public void onWebSocketMessage(String type, JSONObject message) { events.add(message); }
    @Override public void onLocalDescription(SessionDescription sdp) {
        if (initiator) {
            signaling.sendOfferSdp(sdp);
        } else {
            signaling.sendAnswerSdp(sdp);
        }
    }
    @Override public void onIceCandidate(IceCandidate candidate) { signaling.sendLocalIceCandidate(candidate); }
    @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) { signaling.sendLocalIceCandidateRemovals(candidates); }
    @Override public void onIceConnected() { connected = true; }
    @Override public void onIceDisconnected() { connected = false; }
    @Override public void onPeerConnectionClosed() { }
    @Override public void onPeerConnectionStatsReady(StatsReport[] reports) { }
    @Override public void onPeerConnectionError(String description) { }
}
