/*
 * Sets the remote renderer's background to transparent when the helper reached through the
 * OverlayHolder has one. With a null renderer the task does nothing.
 */
package live.alohanow;

import android.graphics.Color;

public final class ResetOverlayBackgroundRunnable implements Runnable {
    public final VideoChatViewHelper.OverlayHolder holder;

    public ResetOverlayBackgroundRunnable(VideoChatViewHelper.OverlayHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final void run() {
        VideoChatViewHelper helper = this.holder.helper;
        if (null != helper.remoteRenderer) {
            helper.remoteRenderer.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
