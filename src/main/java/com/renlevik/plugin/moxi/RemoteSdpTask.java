/*
 * Runnable posted to the main looper when signaling delivers the remote SDP. It sets that SDP as
 * the peer connection's remote description. If this side did not start the call, it then creates
 * an answer.
 */
package com.renlevik.plugin.moxi;

import android.util.Log;

import java.util.Objects;

import org.webrtc.SessionDescription;

public final class RemoteSdpTask implements Runnable {

    public final SessionDescription sdp;
    public final RtcCallStub.SignalingEventsListener events;

    /**
     * The elapsed-time argument is not kept.
     */
    public RemoteSdpTask(RtcCallStub.SignalingEventsListener signalingEventsListener, SessionDescription sessionDescription, long j) {
        this.events = signalingEventsListener;
        this.sdp = sessionDescription;
    }

    @Override
    public final void run() {
        RtcCallStub.SignalingEventsListener signalingEventsListeners = this.events;
        SessionDescription sessionDescription = this.sdp;
        // Before connect, or after disconnect, there is no peer connection, so the SDP is logged
        // and discarded.
        if (signalingEventsListeners.owner.peerConnection == null) {
            Log.e("RTCCallStub", "Received remote SDP for non-initilized peer connection.");
        } else {
            RtcCallStub rtcCall = signalingEventsListeners.owner;
            Objects.toString(sessionDescription.type);
            Objects.requireNonNull(rtcCall);
            events.owner.peerConnection.setRemoteDescription(sessionDescription);
            // This reads signalingParams.initiator, so it relies on createConnection having stored
            // the parameters; connect leaves them null until then.
            if (!events.owner.signalingParams.initiator) {
                RtcCallStub rtcCall2 = events.owner;
                Objects.requireNonNull(rtcCall2);
                // Only the answering side creates an answer here; the initiator already sent its
                // offer and only needs the remote answer applied.
                events.owner.peerConnection.createAnswer();
            }
        }
    }
}
