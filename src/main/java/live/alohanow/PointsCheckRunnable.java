/*
 * Decides whether a match call may start. It stops if the activity is finishing or destroyed. If a
 * gender preference is saved while RemoteConfig.savedVersion is below 8, it builds a
 * not-enough-points dialog and returns. Otherwise it passes group, buddy and refresh to
 * CallLauncher.startCall.
 */
package live.alohanow;

import com.renlevik.plugin.moxi.R;

import java.util.concurrent.ExecutorService;

import app.common.AppPreferences;
import app.common.RemoteConfig;
import ui.ChatCache;
import ui.GiftCache;
import ui.CallLauncher;

public final class PointsCheckRunnable implements Runnable {
    public final boolean refresh;
    public final app.buddy.BuddyProfile buddy;
    public final MatchFlipActivity.MatchFlipTask task;
    public final String group;

    @Override
    public final void run() {
        MatchFlipActivity.MatchFlipTask task = this.task;
        String group = this.group;
        app.buddy.BuddyProfile buddy = this.buddy;
        boolean refresh = this.refresh;
        if (task.matchActivity.isFinishing() || task.matchActivity.isDestroyed()) {
            return;
        }
        // Check gender preference
        if (AppPreferences.hasGender(task.matchActivity)) {
            GiftCache cache = GiftCache.getInstance();
            ExecutorService executor = ChatCache.executor;
            // For example, savedVersion 7 with a gender preference takes this branch and no call
            // starts, while savedVersion 8 goes on to startCall.
            if (RemoteConfig.savedVersion < 8) {
                MatchFlipActivity activity = task.matchActivity;
                int defaultCount = MatchFlipActivity.DEFAULT_VALUE;
                String title = activity.getString(R.string.title_not_enough_points);
                // The message is the gender preference text, a blank line, and then the per-use
                // price built from the literal 8.
                String message = activity.getString(R.string.gender_preference_explain) +
                                "\n\n" +
                                activity.getString(R.string.points_each_time, String.valueOf(8));
                app.ui.DialogBuilder builder = new app.ui.DialogBuilder(activity, 1);
                builder.setIcon(R.drawable.img_points_big);
                builder.setup();
                builder.setTitle(title).setMessage(message);
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                // The button opens buy points and dismisses the dialog, and any dismiss finishes
                // the activity through DismissFinishListener. Because the dialog is not
                // cancelable, back presses and outside touches cannot close it.
                builder.setPositiveButton(R.string.buy_points, new BuyPointsClickListener(activity, dialog));
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DismissFinishListener(activity));
                return;
            }
        }
        CallLauncher.getInstance().startCall(task.matchActivity, group, buddy, refresh);
    }

    public PointsCheckRunnable(MatchFlipActivity.MatchFlipTask task, String group, app.buddy.BuddyProfile buddy, boolean refresh) {
        super();
        this.task = task;
        this.group = group;
        this.buddy = buddy;
        this.refresh = refresh;
    }
}
