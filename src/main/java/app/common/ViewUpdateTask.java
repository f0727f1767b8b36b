/*
 * Runnable with two modes. Kind 0 loads a flag icon into a text view through AppUtils. Kind 1
 * optionally releases a video renderer and then passes a bitmap to a listener. Fields are reused
 * across modes with different types, so each constructor fixes the kind that matches its casts.
 */
package app.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.TextView;

import app.recycler.ui.UpdateListener;

import org.webrtc.AHASurfaceViewRenderer;

public final class ViewUpdateTask implements Runnable {
    public final int kind;
    /**
     * Holds either the Activity or the renderer; both are KeyEvent.Callback, which lets one field
     * serve both modes.
     */
    public final KeyEvent.Callback target;
    public final Object content;
    public final Object listener;
    public final boolean releaseOnDone;

    public ViewUpdateTask(Activity act, TextView textView, String text, boolean releaseOnDone) {
        kind = 0;
        target = act;
        content = textView;
        listener = text;
        this.releaseOnDone = releaseOnDone;
    }

    public ViewUpdateTask(boolean release, AHASurfaceViewRenderer renderer, Bitmap image, UpdateListener listener) {
        kind = 1;
        releaseOnDone = release;
        this.target = renderer;
        content = image;
        this.listener = listener;
    }

    public final void run() {
        switch (kind) {
            case 0:
                // The false argument is fixed, and releaseOnDone is forwarded as the last
                // parameter.
                AppUtils.loadFlagIcon((Activity) target, (TextView) content, (String) listener, false, releaseOnDone);
                return;
            default:
                boolean release = releaseOnDone;
                AHASurfaceViewRenderer view = (AHASurfaceViewRenderer) target;
                Bitmap image = (Bitmap) content;
                UpdateListener cb = (UpdateListener) listener;
                // The renderer is released before delivery; a null bitmap skips the listener
                // entirely, so it hears nothing in that case.
                if (release) {
                    view.release();
                }
                if (image != null) {
                    cb.onUpdate(0, image);
                }
                return;
        }
    }
}
