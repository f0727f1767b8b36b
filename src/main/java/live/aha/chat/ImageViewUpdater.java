/*
 * Loads a buddy's avatar into an ImageView only if the chat view still shows that same buddy,
 * compared by handle, so a late update cannot put one buddy's picture on a view now showing
 * another; any failure is printed and dropped.
 */
package live.aha.chat;

import android.widget.ImageView;

import app.model.Buddy;

final class ImageViewUpdater implements Runnable {
    final MatchFlipChatView owner;
    final Buddy entry;
    final ImageView imageView;

    @Override
    public final void run() {
        try {
            Buddy current = owner.buddy;
            if (current != null && current.handle.equals(entry.handle)) {
                entry.loadAvatarInto(owner.activity, imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ImageViewUpdater(MatchFlipChatView owner, Buddy entry, ImageView imageView) {
        this.owner = owner;
        this.entry = entry;
        this.imageView = imageView;
    }
}
