// Stand-in for the WebRTC build's GL drawer (AHAGlRectDrawer), which the app links but the first commit
// doesn't hold; handed to a renderer's init.
// No GL runs on this JVM, so it draws nothing.
package org.webrtc;

public class AHAGlRectDrawer {
}
