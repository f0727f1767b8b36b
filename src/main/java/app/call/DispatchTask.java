/*
 * Runs one of four UI actions chosen by mode: 0 hides the target View as INVISIBLE, 1 passes it to
 * PageAdapter.postUpdate, 2 to VideoChatViewHelper.dismissPopups, and any other value to
 * MatchFlipChatView.hideBuddyButton.
 */
package app.call;

import android.view.View;

import live.aha.chat.MatchFlipActivity;
import live.aha.chat.MatchFlipChatView;
import live.aha.chat.VideoChatViewHelper;

public final class DispatchTask implements Runnable {
    public final int mode;
    public final Object target;


    public DispatchTask(Object o, int mode) {
        this.mode = mode;
        this.target = o;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Each case casts target, so it must have the type its mode expects, or run() throws
            // ClassCastException.
            case 0:
                ((View) this.target).setVisibility(View.INVISIBLE);
                return;
            case 1:
                MatchFlipActivity.PageAdapter.postUpdate((MatchFlipActivity.PageAdapter) this.target);
                return;
            case 2:
                VideoChatViewHelper.dismissPopups((VideoChatViewHelper) this.target);
                return;
           default:
                MatchFlipChatView.hideBuddyButton((MatchFlipChatView)this.target);
                return;
        }
    }
}
