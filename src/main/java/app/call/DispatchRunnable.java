package app.call;

import live.aha.chat.VideoChatViewHelper;

import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.AHAEglRenderer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFileRenderer;

/**
 * A single Runnable type that dispatches on kind. The target must be of the type for that kind, or
 * the cast throws a ClassCastException. Any kind above 3 is treated as a VideoFileRenderer.
 */
public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                VideoChatViewHelper.hideControls((VideoChatViewHelper) this.target);
                return;
            case 1:
                PeerConnectionClient.o((PeerConnectionClient) this.target);
                return;
            case 2:
                AHAEglRenderer.a((AHAEglRenderer) this.target);
                return;
            case 3:
                SurfaceTextureHelper.g((SurfaceTextureHelper) this.target);
                return;
            default:
                VideoFileRenderer.a((VideoFileRenderer) this.target);
                return;
        }
    }
}
