/*
 * On result code 0, posts a task to the activity's UI thread that reloads the avatar through a
 * static helper; every other code, failures included, does nothing.
 */
package avatar;

import app.recycler.ui.UpdateListener;
import live.aha.chat.ProfileOthersNewActivity;

/**
 * Shows the other user's avatar once its download has finished.
 */
public final class AvatarCallback implements UpdateListener {
    private final ProfileOthersNewActivity activity;

    public AvatarCallback(ProfileOthersNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code == 0) {
            // runOnUiThread runs the task at once when already on the UI thread, else queues it
            // there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProfileOthersNewActivity.reloadAvatar(activity);
                }
            });
        }
    }
}
