/*
 * Holds the arguments of a pending avatar load. When the download listener reports code 0, it
 * posts an AvatarRetryRunnable to the UI thread so loadAvatar runs again with them.
 */
package app.call;

import android.app.Activity;
import android.widget.ImageView;

import app.recycler.ui.UpdateListener;

// Loads the avatar again on the UI thread once the download succeeds
final class AvatarLoadCallback implements UpdateListener {
    final AvatarViewLoader loader;
    final Activity activity;
    final ImageView view;
    final boolean circular;

     AvatarLoadCallback(AvatarViewLoader loader, Activity activity, ImageView view, boolean circular) {
        this.loader = loader;
        this.activity = activity;
        this.view = view;
        this.circular = circular;
    }

    @Override
    public void onUpdate(int code, Object info) {
        // Any non-zero code is ignored, so the view keeps the placeholder it already shows.
        if (code == 0) {
            activity.runOnUiThread(new AvatarRetryRunnable(this));
        }
    }
}
