/*
 * Runs one of two static calls on a stored target. Kind 0 submits a ReportAbuseDialog's report,
 * and any other kind records a tap on a MatchFlipPanel; the target is cast unchecked, so it must
 * match the kind.
 */
package live.alohanow;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BuddyDataHelper.ReportAbuseDialog.submitReport((BuddyDataHelper.ReportAbuseDialog) target);
                return;
            default:
                MatchFlipPanel.recordTap((MatchFlipPanel) target);
                return;
        }
    }
}
