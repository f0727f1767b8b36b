/*
 * Single Runnable that dispatches on kind to one of three static two-argument handlers, casting
 * first and second to the types that handler needs.
 */
package live.aha.chat;

import app.model.Buddy;

public final class ArgRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ArgRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Kind 0 sends a report, kind 1 sends a video error event, and any other value binds a
        // profile; arguments that do not match the kind fail with ClassCastException when run.
        switch (this.kind) {
            case 0:
                DialogFactory.ReportAbuseDialog.sendReport((DialogFactory.ReportAbuseDialog) first,
                        (String) second);
                break;
            case 1:
                VideoChatViewHelper.sendErrorEvent((VideoChatViewHelper) first, (String) second);
                break;
            default:
                MatchFlipChatView.bindProfile((MatchFlipChatView) first, (Buddy) second);
        }

    }
}
