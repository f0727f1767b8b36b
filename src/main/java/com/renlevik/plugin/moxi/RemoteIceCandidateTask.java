/*
 * Runnable posted to the main looper for each ICE candidate the remote peer sends through
 * signaling; it adds the candidate to the peer connection. A candidate that arrives before connect
 * has created the peer connection, or after disconnect has cleared it, is logged and dropped.
 */
package com.renlevik.plugin.moxi;

import android.util.Log;

import org.webrtc.IceCandidate;

public final class RemoteIceCandidateTask implements Runnable {

    public final IceCandidate candidate;
    public final RtcCallStub.SignalingEventsListener events;

    public RemoteIceCandidateTask(RtcCallStub.SignalingEventsListener signalingEventsListener, IceCandidate iceCandidate) {
        this.events = signalingEventsListener;
        this.candidate = iceCandidate;
    }

    @Override
    public final void run() {
        RtcCallStub.SignalingEventsListener signalingEventsListeners = this.events;
        IceCandidate iceCandidate = this.candidate;
        if (signalingEventsListeners.owner.peerConnection == null) {
            Log.e("RTCCallStub", "Received ICE candidate for a non-initialized peer connection.");
        } else {
            signalingEventsListeners.owner.peerConnection.addRemoteIceCandidate(iceCandidate);
        }
    }
}
