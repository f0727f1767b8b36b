/*
 * Shows a buddy's avatar once loading reports type 0, but only if the panel still displays that
 * same buddy. The check runs on the UI thread inside the posted runnable, so a panel that has
 * moved to another user by then leaves the image view untouched. Exceptions are printed and
 * dropped.
 */
package live.alohanow;

import android.widget.ImageView;

import app.buddy.Buddy;

final class ImageLoadListener implements app.recycler.ui.UpdateListener {
    final MatchFlipPanel fragment;
    final Buddy buddy;
    final ImageView imageView;

    ImageLoadListener(MatchFlipPanel panel, Buddy buddy, ImageView imageView) {
        this.fragment = panel;
        this.buddy = buddy;
        this.imageView = imageView;
    }

    @Override
    public final void onUpdate(int type, Object unused) {
        if (type == 0) {
            fragment.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (null != fragment.currentUser && fragment.currentUser.buddyId.equals(buddy.buddyId)) {
                            buddy.showAvatar(fragment.activity, imageView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
