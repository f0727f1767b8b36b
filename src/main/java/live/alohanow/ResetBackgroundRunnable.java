package live.alohanow;

/**
 * Clears the local renderer's background color to 0 (transparent) if the renderer exists.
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
            helper.localRenderer.setBackgroundColor(0);
        }
    }
}
