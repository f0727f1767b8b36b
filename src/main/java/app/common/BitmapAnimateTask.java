/*
 * Runs on the UI thread to show a decoded bitmap in a centred square ImageView added to a
 * FrameLayout, then plays the given animation on it. The attached AnimationEndListener sets the
 * background colour at start. At the end it removes the view, clears the colour and calls the
 * callback.
 */
package app.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class BitmapAnimateTask implements Runnable {

    final Activity activity;
    final Bitmap bitmap;
    final FrameLayout layout;
    final AnimationSet animation;
    final int backgroundColor;
    final AppUtils.Callback callback;

    BitmapAnimateTask(Activity act, Bitmap bm, FrameLayout parent, AnimationSet anim, int bgColor, AppUtils.Callback cb) {
        this.activity = act;
        this.bitmap = bm;
        this.layout = parent;
        this.animation = anim;
        this.backgroundColor = bgColor;
        this.callback = cb;
    }

    @Override
    public void run() {
        // 150 dp converted to pixels for the current screen density, e.g. 300 px at density 2.0.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, activity.getResources().getDisplayMetrics());
        ImageView imageView = new ImageView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        imageView.setImageBitmap(bitmap);
        layout.addView(imageView, lp);
        
        // The listener is set before the animation starts so it receives both the start and end
        // callbacks.
        animation.setAnimationListener(new AnimationEndListener(this, imageView));
        imageView.startAnimation(animation);
    }
}
