/*
 * Plays a one-shot "like" animation of a hand over a background badge, driven entirely from
 * onDraw. startLike enters LIKE, where both drawables grow with overshoot over 500 ms. LIKE_END
 * then rocks the hand between -20 and +20 degrees for 1000 ms, and DISMISS fades both out over 500
 * ms before returning to IDLE. Each state stamps its start time on its first frame, and onDraw
 * keeps calling invalidate until IDLE so that frames keep coming. onSizeChanged must already have
 * set the base sizes that applyScale scales.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.content.ContextCompat;

import com.renlevik.plugin.moxi.R;

public class LikeAnimView extends View {   
    private enum AnimState { IDLE, LIKE, LIKE_END, DISMISS }

    private final OvershootInterpolator overshootInterpolator;

    private final Drawable bgDrawable;
    private final Drawable handDrawable;

    private final AccelerateDecelerateInterpolator rotationInterpolator;

    private AnimState animState = AnimState.IDLE;
    /**
     * -1 means the current state has not drawn yet; the next frame records the clock and treats
     * that moment as elapsed 0.
     */
    private long stateStartTime = -1;

    private int bgWidth;
    private int bgHeight;
    private int handWidth;
    private int handHeight;

    public final void startLike(){
        // Resetting the stamp makes a call during any state restart the grow phase from its
        // beginning.
        stateStartTime = -1;
        animState = AnimState.LIKE;
        invalidate();
    }
    public LikeAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        overshootInterpolator = new OvershootInterpolator();
        bgDrawable = ContextCompat.getDrawable(context, R.drawable.animation_like_bg);
        handDrawable = ContextCompat.getDrawable(context, R.drawable.animation_like_hand);
        rotationInterpolator = new AccelerateDecelerateInterpolator();
    }
    
    private float computeRotation(float progress) {
        // Folds progress into a triangle wave: 0 gives 0, 0.5 gives 1 and 1 gives 0. The
        // interpolated value then maps to -20..+20 degrees; 0.25 gives t 0.5, interpolation 0.5
        // and so 0 degrees, the upright pose.
        final float t = (progress > 0.5f ? 1f - progress : progress) * 2f; // [0, 1]
        
        return -20f + 40f * rotationInterpolator.getInterpolation(t);
    }
    
    final void applyScale(float progress) {
        // The overshoot interpolator passes above 1 before settling at 1, so the drawables briefly
        // draw larger than their base size.
        final float interpolation = overshootInterpolator.getInterpolation(progress);

        final int outerWidth = getWidth();
        final int outerHeight = getHeight();

        final int intrinsicWidth = (int) (bgWidth * interpolation);
        final int intrinsicHeight = (int) (bgHeight * interpolation);

        // Both drawables stay centered; halves are taken in integer math, so an odd size loses a
        // pixel.
        bgDrawable.setBounds(outerWidth/2 - intrinsicWidth/2,
                outerHeight/2 - intrinsicHeight/2,
                outerWidth/2 + intrinsicWidth/2,
                outerHeight/2 + intrinsicHeight/2);

        final int w = (int) (handWidth * interpolation);
        final int h = (int) (handHeight * interpolation);
        handDrawable.setBounds(outerWidth / 2 - w / 2,
                outerHeight / 2 - h / 2,
                outerWidth / 2 + w / 2,
                outerHeight / 2 + h / 2);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final long currTime = SystemClock.uptimeMillis();

        switch (animState){
            case IDLE:
                // do nothing
                break;
            case LIKE:
                if (stateStartTime < 0) { 
                    stateStartTime = currTime;
                    applyScale(0f);
                } else {
                    final long duration = currTime - stateStartTime;
                    // Elapsed time becomes scale progress, so 250 ms is 0.5. At 500 ms the scale
                    // is pinned at 1 and the next state begins on the following frame.
                    if (duration < 500){ //[0,500) -> [0f,1f)
                        applyScale(duration/500f);
                    } else {
                        applyScale(1f);
                        stateStartTime = -1;
                        animState = AnimState.LIKE_END;
                    }
                }
                bgDrawable.draw(canvas);
                handDrawable.draw(canvas);
                break;
            case LIKE_END:
                if (stateStartTime < 0) { 
                    stateStartTime = currTime;
                }
                if (stateStartTime + 1000 > currTime) {
                    // Progress repeats every 500 ms starting at 0.25 and wraps above 1. The hand
                    // starts upright, tips to +20 at 125 ms, passes upright at 250, reaches -20 at
                    // 375 and is upright again at 500; two such swings fill the 1000 ms.
                    final long duration = (currTime - stateStartTime)%500;
                    float progress = 0.25f +  duration/500f;
                    if (progress > 1f) progress -= 1f;
                    final float degrees = computeRotation(progress);
                    bgDrawable.draw(canvas);
                    canvas.save();
                    canvas.rotate(degrees, getWidth()/2, getHeight()/2);
                    handDrawable.draw(canvas);
                    canvas.restore();                
                } else {
                    // The last frame draws the upright pose (0.25 gives 0 degrees), so the fade
                    // starts from rest.
                    final float degrees = computeRotation(0.25f);
                    bgDrawable.draw(canvas);
                    canvas.save();
                    canvas.rotate(degrees, getWidth()/2, getHeight()/2);
                    handDrawable.draw(canvas);
                    canvas.restore();
                    stateStartTime = -1;
                    animState = AnimState.DISMISS;
                }
                break;
            case DISMISS:
                if (stateStartTime < 0) {
                    stateStartTime = currTime;
                    final int alpha = 255;
                    bgDrawable.setAlpha(alpha);
                    handDrawable.setAlpha(alpha);
                    bgDrawable.draw(canvas);
                    handDrawable.draw(canvas);
                } else {                    
                    final long duration = currTime - stateStartTime;
                    if (duration < 500) {
                        final float progress = duration/500f;
                        // Alpha falls linearly from 255; at 250 ms it is 127.
                        final int alpha = (int) (255f*(1f-progress));
                        bgDrawable.setAlpha(alpha);
                        handDrawable.setAlpha(alpha);
                        bgDrawable.draw(canvas);
                        handDrawable.draw(canvas);
                    } else {
                        // Nothing is drawn on this frame, and full alpha is restored so the next
                        // like starts opaque.
                        animState = AnimState.IDLE;
                        stateStartTime = -1;
                        bgDrawable.setAlpha(255);
                        handDrawable.setAlpha(255);
                    }
                }                
                break;
        }
        // Frames are requested only while animating; in IDLE the loop stops until startLike
        // invalidates again.
        if (animState != AnimState.IDLE)
            invalidate();
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final int intrinsicBgWidth = bgDrawable.getIntrinsicWidth();
        final int intrinsicBgHeight = bgDrawable.getIntrinsicHeight();

        final int intrinsicHandWidth = handDrawable.getIntrinsicWidth();
        final int intrinsicHandHeight = handDrawable.getIntrinsicHeight();

        // The background takes 80% of each side, and the hand is scaled by the same ratio as the
        // background, multiplying before dividing in integer math. A 100 px background and a 50 px
        // hand in a 200 px view give 160 and 80.
        bgWidth = (int) (w *0.8f);
        bgHeight = (int) (h * 0.8f);

        bgDrawable.setBounds(w/2 - bgWidth/2, h/2 - bgHeight/2, w/2 + bgWidth/2, h/2 + bgHeight/2);

        handWidth = intrinsicHandWidth * bgWidth/intrinsicBgWidth;
        handHeight = intrinsicHandHeight * bgHeight/intrinsicBgHeight;

        handDrawable.setBounds(w/2 - handWidth/2, h/2 - handHeight/2, w/2 + handWidth/2, h/2 + handHeight/2);
    }
}
