/*
 * On success, stores the buddy from the returned profile on the activity at once. It then hands
 * the full profile to onProfileLoaded on the UI thread. Nonzero codes are ignored entirely.
 */
package live.aha.chat;

import app.model.BuddyProfile;
import app.recycler.ui.UpdateListener;

public final class ProfileLoadCallback implements UpdateListener {
    public final ProfileOthersNewActivity activity;

    public ProfileLoadCallback(ProfileOthersNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int errorCode, Object data) {
        final ProfileOthersNewActivity currentActivity = this.activity;

        if (errorCode == 0) {
            // When the code is zero, data must be a BuddyProfile or this cast throws.
            final BuddyProfile profile = (BuddyProfile) data;
            currentActivity.profile = profile.getBuddy();
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProfileOthersNewActivity.onProfileLoaded(currentActivity, profile);
                }
            });
        }
    }
}
