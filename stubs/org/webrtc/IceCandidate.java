// Stand-in for WebRTC's IceCandidate: a plain value (media id, line index, candidate text).
package org.webrtc;

/**
 * Unlike WebRTC's class, this one has no serverUrl or adapter type fields.
 */
public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IceCandidate)) {
            return false;
        }
        IceCandidate c = (IceCandidate) o;
        return sdpMLineIndex == c.sdpMLineIndex && String.valueOf(sdpMid).equals(String.valueOf(c.sdpMid))
                && String.valueOf(sdp).equals(String.valueOf(c.sdp));
    }

    @Override
    public int hashCode() {
        return String.valueOf(sdp).hashCode();
    }
}
