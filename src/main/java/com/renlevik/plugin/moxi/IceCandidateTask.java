/*
 * Runnable with two jobs chosen by kind. Kind 0 forwards a locally gathered ICE candidate to the
 * signaling server. Any other kind calls RtcCallStub.startCall on the target, which is how
 * RtcCallStub.reportError ends a call.
 */
package com.renlevik.plugin.moxi;

import org.webrtc.IceCandidate;

public final class IceCandidateTask implements Runnable {

        public final int kind;
        public final Object target;
        public final Object candidate;

        @Override
        public final void run() {
            switch (this.kind) {
                default:
                    // On the error path the candidate field holds the error message, and this
                    // branch does not read it.
                    RtcCallStub.startCall((RtcCallStub) this.target);
                    return;
                case 0:
                    RtcCallStub.PeerEventsListener events = (RtcCallStub.PeerEventsListener) this.target;
                    IceCandidate iceCandidate = (IceCandidate) this.candidate;
                    // After disconnect the signaling client is null, so candidates that arrive
                    // late are dropped.
                    if (events.owner.signalingClient != null) {
                        events.owner.signalingClient.sendLocalIceCandidate(iceCandidate);
                    }
            }

        }

        public IceCandidateTask(Object target, Object candidate, int kind) {
            this.kind = kind;
            this.target = target;
            this.candidate = candidate;
        }
    }
