/*
 * Bridges two callbacks to one stored activity. Profile updates of type 0 go to a
 * ProfileOthersNewActivity, and flip requests are answered by MatchFlipActivity.checkCanFlip. Each
 * callback casts the activity to its own class, so the activity must be of that class or the cast
 * fails.
 */
package live.alohanow;

import app.buddy.BuddyProfile;

public final class ActivityUpdateListener implements offscroll.VerticalViewPager.OnFlipRequestListener, app.recycler.ui.UpdateListener {
    public final androidx.appcompat.app.AppCompatActivity activity;

    @Override
    public final void onUpdate(int type, Object data) {
        ProfileOthersNewActivity profileActivity = (ProfileOthersNewActivity) activity;
        if (type == 0) {
            BuddyProfile profile = (BuddyProfile) data;
            profileActivity.profile = profile.getBuddy();
            profileActivity.runOnUiThread(new DualDispatchRunnable(profileActivity, profile, 1));
        }
    }

    public ActivityUpdateListener(androidx.appcompat.app.AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onFlipRequested() {
        return MatchFlipActivity.checkCanFlip(((MatchFlipActivity) this.activity));
    }
}
