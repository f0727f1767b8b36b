/*
 * Listener that takes a successful update carrying a cache file name, decodes that file into a
 * bitmap and hands it to a BitmapAnimateTask on the UI thread. Nonzero codes, non-string or empty
 * data, missing files and undecodable images are all dropped without notice.
 */
package app.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import app.recycler.ui.UpdateListener;

import java.io.File;

public final class BitmapLoadCallback implements UpdateListener {
    public final Activity activity;
    public final FrameLayout frame;
    public final AnimationSet animation;
    public final AppUtils.Callback callback;
    /**
     * Always 0, and it is passed as the background colour argument of BitmapAnimateTask, so that
     * task never sets a background.
     */
    public final int startDelay;

    public BitmapLoadCallback(Activity act, FrameLayout frameLayout, AnimationSet animSet, AppUtils.Callback cb) {
        activity = act;
        frame = frameLayout;
        animation = animSet;
        callback = cb;
        startDelay = 0;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code != 0 || !(data instanceof String)) {
            return;
        }
        String fileName = (String) data;
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        File imageFile = new File(RemoteConfig.cacheDir, fileName);
        if (imageFile.exists() && imageFile.isFile()) {
            String filePath = imageFile.getAbsolutePath();
            // Decoding happens on the caller's thread before switching to the UI thread;
            // decodeFile returns null for unreadable or non-image files, which skips the
            // animation.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null) {
                activity.runOnUiThread(new BitmapAnimateTask(activity, bitmap, frame, animation, startDelay, callback));
            }
        }
    }
}
