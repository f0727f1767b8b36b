/*
 * Turns an update of type 0 into a ProfileRefreshRunnable posted to the activity's UI thread. The
 * data object and all other types are ignored.
 */
package live.alohanow;

public final class ProfileUpdateListener implements app.recycler.ui.UpdateListener {
    public final ProfileOthersNewActivity activity;

    public ProfileUpdateListener(ProfileOthersNewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int type, Object data) {
        ProfileOthersNewActivity activity = this.activity;
        if (type == 0) {
            activity.runOnUiThread(new ProfileRefreshRunnable(activity));
        }
    }
}
