// Stand-in for WebRTC's voice engine audio track: the global mute of the played-out (remote) audio.
package org.webrtc.voiceengine;

public class WebRtcAudioTrack {
    private static volatile boolean speakerMute;

    public static void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }
}
