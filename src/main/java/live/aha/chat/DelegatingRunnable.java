/*
 * One-argument counterpart of ArgRunnable: kind 0 submits the report dialog held in payload, and
 * every other kind clears the closing flag on a VideoChatViewHelper, so payload must match that
 * kind's cast.
 */
package live.aha.chat;

public final class DelegatingRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    public DelegatingRunnable(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DialogFactory.ReportAbuseDialog.submitReport((DialogFactory.ReportAbuseDialog) payload);
                break;
            default:
                VideoChatViewHelper.clearClosingFlag((VideoChatViewHelper) payload);
        }

    }
}
