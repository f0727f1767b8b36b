// Stand-in for WebRTC's EglBase (the shared EGL context of the renderers). No GL runs on this JVM:
// the context is a plain token that the renderers are initialized with.
package org.webrtc;

public class EglBase {
    /** The shared context handed to renderers. */
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    /**
     * Frees nothing here; the real release destroys the EGL context.
     */
    public void release() {
    }
}
