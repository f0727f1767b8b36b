/*
 * Draws a filled circle whose alpha fades as a progress value runs from 0 to 1, redrawing each
 * frame until progress passes 1. Progress is the clock from
 * AnimationUtils.currentAnimationTimeMillis, less a start of 0, divided by durationMillis. That
 * value goes through a ProgressInterpolator before it sets the alpha.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.ui.ProgressInterpolator;

public class RevealColorView extends View {    
    
    
    private int durationMillis = 350;
    
    private final Paint paint;
    private ProgressInterpolator interpolator;
    
    public RevealColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        
        interpolator = ProgressInterpolator.create();
    }
   
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final long elapsedTime = AnimationUtils.currentAnimationTimeMillis() - (long) 0;
        final long totalDuration = durationMillis;
        
        final float progress;
        // A clock reading at or below the start counts as progress 0, so progress is never
        // negative.
        if (elapsedTime <= 0) {
            progress = 0f;
        } else {
            progress = (float) elapsedTime / (float) totalDuration;
        }
        if (progress <= 1f) {
        	final float interpolatedProgress = interpolator.getInterpolation(progress);
        	
        	final float cx = (0f);
        	final float cy = (0f);
        	// The center and the radius are computed as zero, so the circle has no area whatever
        	// the progress.
        	final float radius = 0f * interpolatedProgress;

            final float alpha =  1f - interpolatedProgress;
            // Alpha is the remaining fraction scaled to 0-255; an interpolated 0.5 gives 128.
            paint.setAlpha(Math.round(alpha*255f));
        	
        	
            canvas.drawCircle(cx, cy, radius, paint);
            
            // A redraw is requested only while progress is at most 1, which ends the loop.
            invalidate();    
        }
    }    
}
