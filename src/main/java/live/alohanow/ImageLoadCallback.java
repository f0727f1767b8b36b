/*
 * Brings the result of an asynchronous avatar load back to MatchFlipActivity. It keeps the url,
 * image view and page captured when the load was requested, and on code 0 posts an
 * ImageLoadRunnable to the UI thread.
 */
package live.alohanow;

import android.view.ViewGroup;
import android.widget.ImageView;

import app.recycler.ui.UpdateListener;

final class ImageLoadCallback implements UpdateListener {
    final MatchFlipActivity activity;
    final String imageUrl;
    final ImageView avatarView;
    final ViewGroup container;

    ImageLoadCallback(MatchFlipActivity activity, String imageUrl, ImageView avatarView, ViewGroup container) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.avatarView = avatarView;
        this.container = container;
    }

    @Override
    public final void onUpdate(int code, Object data) {
        // Any non-zero code is dropped, so the page keeps showing whatever it had before the load.
        if(code == 0){
            this.activity.runOnUiThread(new ImageLoadRunnable(this));
        }
    }
}
