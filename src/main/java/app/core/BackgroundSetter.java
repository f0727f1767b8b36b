/*
 * A Runnable that sets a stored drawable as a stored view's background when run, so the change can
 * be posted to the UI thread; any exception from that call is discarded.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;

final class BackgroundSetter implements Runnable {
    final View view;
    final Drawable drawable;

    BackgroundSetter(final View view, final Drawable drawable) {
        this.view = view;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        try {
            this.view.setBackgroundDrawable(this.drawable);
        } catch (final Exception e) {
        }
    }
}
