/*
 * Runs on the main looper once the peer connection has produced a local SDP. It sends the SDP as
 * an offer when this side is the initiator and as an answer otherwise. If the room's signaling
 * parameters have not been stored yet, it hands the SDP to a ConnectRunnable on a new thread
 * instead. Afterwards it applies the configured video bitrate cap.
 */
package com.renlevik.plugin.moxi;

import java.util.Objects;

import org.webrtc.SessionDescription;

public final class LocalDescriptionTask implements Runnable {

    public final SessionDescription sdp;
    public final RtcCallStub.PeerEventsListener events;

    /**
     * The elapsed-time argument is not kept.
     */
    public LocalDescriptionTask(RtcCallStub.PeerEventsListener peerEventsListener, SessionDescription sessionDescription, long j) {
        this.events = peerEventsListener;
        this.sdp = sessionDescription;
    }

    @Override
    public final void run() {
        RtcCallStub.PeerEventsListener peerEventsListeners = this.events;
        SessionDescription sessionDescription = this.sdp;
        Objects.requireNonNull(peerEventsListeners);
        try {
            if (peerEventsListeners.owner.signalingClient != null) {
                if (peerEventsListeners.owner.signalingParams != null) {
                    RtcCallStub rtcCall2 = peerEventsListeners.owner;
                    Objects.toString(sessionDescription.type);
                    Objects.requireNonNull(rtcCall2);
                    // initiator comes from the signaling parameters that createConnection stored.
                    if (peerEventsListeners.owner.signalingParams.initiator) {
                        peerEventsListeners.owner.signalingClient.sendOfferSdp(sessionDescription);
                    } else {
                        peerEventsListeners.owner.signalingClient.sendAnswerSdp(sessionDescription);
                    }
                } else {
                    // This branch runs only while the signaling client exists but signalingParams
                    // is still null, which connect sets before it joins a room.
                    new Thread(new ConnectRunnable(peerEventsListeners, sessionDescription, 1)).start();
                }
            }
            // A cap of zero or less leaves the bitrate unchanged. Any exception here, such as a
            // null peer connection after disconnect, is printed and dropped.
            if (peerEventsListeners.owner.peerParams.videoMaxBitrate > 0) {
                peerEventsListeners.owner.peerConnection.setVideoMaxBitrate(peerEventsListeners.owner.peerParams.videoMaxBitrate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
