// Stand-in for WebRTC's MediaStreamTrack: an audio or video track that can be switched on and off.
package org.webrtc;

public class MediaStreamTrack {
    boolean enabled = true;

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        // Always true here; the real track returns the native result.
        return true;
    }
}
