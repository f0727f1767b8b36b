package com.renlevik.plugin.moxi;

import org.appspot.apprtc.AppRTCClient;
import org.webrtc.IceCandidate;

/**
 * Signaling work of the host's voice call, on the main thread, by kind: 2 the room is joined,
 * so the peer connection is built; 1 the peer withdrew ICE candidates; 3 local candidates were
 * withdrawn, which the peer is told.
 */
final class SignalingTask implements Runnable {

    final Object events;
    final Object arg;
    final int kind;

    SignalingTask(Object events, Object arg, int kind) {
        this.events = events;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // kind decides both the job and the types that events and arg must have. A mismatch throws
        // ClassCastException.
        if (kind == 2) {
            RtcCallStub.createConnection(((RtcCallStub.SignalingEventsListener) events).owner, (AppRTCClient.SignalingParameters) arg);
        } else if (kind == 1) {
            RtcCallStub owner = ((RtcCallStub.SignalingEventsListener) events).owner;
            // With no peer connection, the withdrawn candidates are dropped.
            if (owner.peerConnection != null) {
                owner.peerConnection.removeRemoteIceCandidates((IceCandidate[]) arg);
            }
        } else {
            RtcCallStub owner = ((RtcCallStub.PeerEventsListener) events).owner;
            // Without a signaling client, the removals are not sent.
            if (owner.signalingClient != null) {
                owner.signalingClient.sendLocalIceCandidateRemovals((IceCandidate[]) arg);
            }
        }
    }
}
