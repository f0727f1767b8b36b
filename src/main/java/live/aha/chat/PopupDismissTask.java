/*
 * Task that dismisses one popup and then removes it from the host's list of open popups, printing
 * any exception instead of throwing it.
 */
package live.aha.chat;

import android.widget.PopupWindow;

final class PopupDismissTask implements Runnable {
    final VideoChatViewHelper host;
    final PopupWindow window;

    @Override
    public final void run() {
        try {
            // Dismiss runs first, so if it throws, the window stays in the list.
            this.window.dismiss();
            this.host.popupWindows.remove(this.window);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    PopupDismissTask(VideoChatViewHelper host, PopupWindow window) {
        this.host = host;
        this.window = window;
    }
}
