/*
 * Update listener that ignores the code and data and reruns the host's overlay update with the two
 * stored flags and false. It prints any exception.
 */
package live.aha.chat;

import app.recycler.ui.UpdateListener;

final class RetryUpdateCallback implements UpdateListener {
    final VideoChatViewHelper host;
    final boolean primary;
    final boolean secondary;

    @Override
    public final void onUpdate(int errorCode, Object data) {
        try {
            this.host.updateOverlays(this.primary, this.secondary, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    RetryUpdateCallback(VideoChatViewHelper host, boolean primary, boolean secondary) {
        this.host = host;
        this.primary = primary;
        this.secondary = secondary;
    }
}
