// Stand-in for the app's own WebRTC GL drawer (AHAGlRectDrawer), handed to a renderer's init.
// No GL runs on this JVM, so it draws nothing.
package org.webrtc;

public class AHAGlRectDrawer {
}
