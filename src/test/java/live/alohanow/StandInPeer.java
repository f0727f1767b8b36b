package live.alohanow;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.EventData;

/** The second member of a call: joins the room on the stand-in server and answers like the app. */
final class StandInPeer implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents {
    final List<JSONObject> events = new CopyOnWriteArrayList<>();
    volatile boolean connected;
    volatile boolean closed;
    private final WebSocketRTCClient signaling = new WebSocketRTCClient(this);
    private final PeerConnectionClient peer;
    private volatile boolean initiator;

    StandInPeer(Context context, String roomUrl, String roomId) {
        peer = new PeerConnectionClient(context, EglBase.create(), new PeerConnectionClient.PeerConnectionParameters(false, false,
                false, 0, 0, 0, 0, "VP8", true, false, 0, "OPUS", false, false, false, false, false, false, false, false, false, null), this);
        peer.createPeerConnectionFactory(new PeerConnectionFactory.Options());
        signaling.connectToRoom(new AppRTCClient.RoomConnectionParameters(roomUrl, roomId, false));
    }

    void send(JSONObject event) {
        signaling.sendEvent(EventData.wrap(event));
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
    @Override public void onChannelClose() { closed = true; }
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
