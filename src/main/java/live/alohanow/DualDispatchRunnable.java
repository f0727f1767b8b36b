/*
 * Runs one of two static calls on a target with one extra argument, chosen by kind. Kind 0 sends a
 * ReportAbuseDialog report with a String argument, and any other kind fills a
 * ProfileOthersNewActivity with a BuddyProfile. Both casts are unchecked, so kind, target and
 * argument types must agree.
 */
package live.alohanow;

import app.buddy.BuddyProfile;

public final class DualDispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DualDispatchRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BuddyDataHelper.ReportAbuseDialog.sendReport((BuddyDataHelper.ReportAbuseDialog) target, (String) argument);
                return;
            default:
                ProfileOthersNewActivity.initProfile((ProfileOthersNewActivity) target, (BuddyProfile) argument);
                return;
        }
    }
}
