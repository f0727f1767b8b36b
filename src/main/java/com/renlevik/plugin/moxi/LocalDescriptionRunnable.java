package com.renlevik.plugin.moxi;

import org.webrtc.SessionDescription;

/**
 * On the UI thread: sends the call screen's local description, as the offer when this side
 * initiated the room and as the answer otherwise, then applies the video bitrate cap.
 */
final class LocalDescriptionRunnable implements Runnable {

    final MoxiChatActivity activity;
    final SessionDescription sdp;

    LocalDescriptionRunnable(MoxiChatActivity activity, SessionDescription sdp, long delta) {
        this.activity = activity;
        this.sdp = sdp;
    }

    @Override
    public final void run() {
        // Without a signaling client nothing is sent, but the bitrate cap below is still applied.
        if (activity.signalingClient != null) {
            if (activity.signalingParameters.initiator) {
                activity.signalingClient.sendOfferSdp(sdp);
            } else {
                activity.signalingClient.sendAnswerSdp(sdp);
            }
        }
        // A cap of zero or less means no cap. Applying it also needs a peer connection client.
        if (activity.peerConnectionParameters.videoMaxBitrate > 0 && activity.peerConnectionClient != null) {
            activity.peerConnectionClient.setVideoMaxBitrate(activity.peerConnectionParameters.videoMaxBitrate);
        }
    }
}
