// Stand-in for WebRTC's PeerConnectionFactory: only its Options, which the callers hand to
// org.appspot.apprtc.PeerConnectionClient.createPeerConnectionFactory.
package org.webrtc;

public class PeerConnectionFactory {
    public static class Options {
    }
}
