/*
 * Reloads the avatar of a ProfileOthersNewActivity by calling loadAvatar(false). Any exception is
 * printed and dropped, so the UI thread keeps running.
 */
package live.alohanow;

final class ProfileRefreshRunnable implements Runnable {
    final ProfileOthersNewActivity activity;

    @Override
    public final void run() {
        try {
            this.activity.loadAvatar(false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    ProfileRefreshRunnable(ProfileOthersNewActivity activity) {
        super();
        this.activity = activity;
    }
}
