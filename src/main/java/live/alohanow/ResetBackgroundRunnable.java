package live.alohanow;

import android.graphics.Color;

/**
 * Clears the local renderer's background color to transparent if the renderer exists.
 */
public final class ResetBackgroundRunnable implements Runnable {
    public final VideoChatViewHelper.BackgroundHolder holder;

    public ResetBackgroundRunnable(VideoChatViewHelper.BackgroundHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final void run() {
        VideoChatViewHelper helper = this.holder.helper;
        if (null != helper.localRenderer) {
            helper.localRenderer.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
