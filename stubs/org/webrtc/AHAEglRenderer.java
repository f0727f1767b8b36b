// Stand-in for the WebRTC build's EGL renderer core (AHAEglRenderer), which the app calls and links but
// the first commit doesn't hold: its frame listener type and
// the render thread on which the stand-in renderers answer their events. Nothing is drawn with GL.
package org.webrtc;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AHAEglRenderer {
    /** Receives one picture of the renderer (null when asked with scale 0). */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    static final ExecutorService renderThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AHAEglRenderer");
        t.setDaemon(true);
        return t;
    });
}
