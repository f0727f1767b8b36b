/*
 * Deferred call start for MatchFlipActivity. When run, it does nothing if the activity is
 * finishing or destroyed. Otherwise it either has the activity prepare the call itself or passes
 * the stored text, profile and flag to the shared CallLauncher.
 */
package live.aha.chat;

import app.call.CallLauncher;
import app.common.AppPreferences;
import app.common.RemoteConfig;
import app.model.BuddyProfile;

public final class ActivityTask implements Runnable {
    public final MatchFlipActivity activity;
    public final String text;
    public final BuddyProfile data;
    public final boolean flag;

    public ActivityTask(MatchFlipActivity activity, String text, BuddyProfile data, boolean flag) {
        this.activity = activity;
        this.text = text;
        this.data = data;
        this.flag = flag;
    }

    @Override
    public final void run() {
        MatchFlipActivity activity = this.activity;
        String text = this.text;
        BuddyProfile data = this.data;
        boolean flag = this.flag;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // The activity's own prepareCall path is taken only when a gender is saved and
            // RemoteConfig.savedVersion is below 8; with savedVersion 8, for example, the call
            // always goes to CallLauncher.
            if (AppPreferences.hasGender(activity) && RemoteConfig.savedVersion < 8) {
                activity.prepareCall();
            } else {
                CallLauncher.getInstance().startCall(activity, text, data, flag);
            }

        }
    }
}
