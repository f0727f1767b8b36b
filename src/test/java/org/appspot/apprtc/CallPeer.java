package org.appspot.apprtc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core.EventData;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoSink;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The other member of a call, for tests: joins a room of the stand-in server through the stand-in
 * signaling and media classes, as the other phone would, makes or answers the offer, and keeps
 * the app events it receives.
 */
public final class CallPeer implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents {
    /**
     * Messages are added on the signaling thread while tests iterate on theirs, so a copy-on-write
     * list avoids concurrent-modification failures.
     */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /**
     * volatile, because these flags are set on signaling or media threads and read on the test
     * thread.
     */
    public volatile boolean iceConnected;
    /** The app left the room. */
    public volatile boolean otherLeft;
    private final WebSocketRTCClient signaling = new WebSocketRTCClient(this);
    private final PeerConnectionClient peer;
    private volatile boolean initiator;

    public CallPeer(boolean video) {
        // Only the video flag varies. Every other setting is fixed for all peers.
        peer = new PeerConnectionClient(null, null, new PeerConnectionClient.PeerConnectionParameters(video, false, false,
                640, 480, 30, 0, "VP8", true, false, 32, "OPUS", false, false, false, false, false, false, false, false, false,
                null), this);
    }

    /** Joins the room at roomUrl (redirected to moxi.server like the app's), with no session. */
    public CallPeer join(String roomUrl, String roomId) {
        signaling.connectToRoom(new AppRTCClient.RoomConnectionParameters(roomUrl, roomId, false, "s="));
        return this;
    }

    /** Sends an app event ({"e": type, ...}) to the app. */
    public void send(JSONObject event) {
        signaling.sendEvent(EventData.wrap(event));
    }

    /** POSTs form to /v1/name of the stand-in at base as the user of session, as that user's phone would; the reply. */
    public static JSONObject request(String base, String session, String name, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/v1/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The session is always prepended, so form must not carry its own "s".
            out.write(("s=" + session + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        // A reply that is not a JSON object throws here. An error status throws from
        // getInputStream.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    public void leave() {
        signaling.disconnectFromRoom();
        peer.close();
    }

    /** Runs the main looper until condition holds (false after 10 s). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Unlike await, this returns false instead of failing, and idle() runs only due tasks, so
        // the looper clock never moves.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConnectedToRoom(AppRTCClient.SignalingParameters params) {
        initiator = params.initiator;
        peer.createPeerConnection((VideoSink) null, (VideoSink) null, null, params);
        // The initiator only offers. The answer and candidates arrive later through
        // onRemoteDescription and onRemoteIceCandidate.
        if (initiator) {
            peer.createOffer();
            return;
        }
        // A later joiner gets the waiting offer in params. The remote description is set before
        // queued candidates are added.
        if (params.offerSdp != null) {
            peer.setRemoteDescription(params.offerSdp);
            peer.createAnswer();
        }
        for (IceCandidate candidate : params.iceCandidates) {
            peer.addRemoteIceCandidate(candidate);
        }
    }

    @Override
    public void onRemoteDescription(SessionDescription sdp) {
        peer.setRemoteDescription(sdp);
        // Only the answering side replies to a remote description; for the initiator, it is
        // already the answer.
        if (!initiator) {
            peer.createAnswer();
        }
    }

    @Override
    public void onRemoteIceCandidate(IceCandidate candidate) {
        peer.addRemoteIceCandidate(candidate);
    }

    @Override
    public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) {
        peer.removeRemoteIceCandidates(candidates);
    }

    @Override
    public void onChannelClose() {
        otherLeft = true;
    }

    @Override
    public void onChannelError(String description) {
    }

    @Override
    public void onWebSocketMessage(String type, JSONObject message) {
        // Every message is kept in arrival order; callers filter by "e".
        events.add(message);
    }

    @Override
    public void onLocalDescription(SessionDescription sdp) {
        if (initiator) {
            signaling.sendOfferSdp(sdp);
        } else {
            signaling.sendAnswerSdp(sdp);
        }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        signaling.sendLocalIceCandidate(candidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        signaling.sendLocalIceCandidateRemovals(candidates);
    }

    @Override
    public void onIceConnected() {
        iceConnected = true;
    }

    @Override
    public void onIceDisconnected() {
        iceConnected = false;
    }

    @Override
    public void onPeerConnectionClosed() {
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {
    }

    @Override
    public void onPeerConnectionError(String description) {
    }
}
