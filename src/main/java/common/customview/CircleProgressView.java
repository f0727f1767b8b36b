/*
 * Draws a ring made of a full-circle track with a fixed 90-degree arc on top, and spins the whole
 * view endlessly about its center so the arc appears to chase around the track. onSizeChanged
 * sizes the stroke and the arc bounds, onDraw paints the track and then the arc, and the
 * constructor starts the rotation.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;

public class CircleProgressView extends View {
	
	private int progressColor = 0xFF647F85;
	private int trackColor    = 0xFF82A5AC;
    
    private final RotateAnimation spinAnimation ;
	public CircleProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * Set progress color and track color
	 * @param progressColor progress color
	 * @param trackColor track color
	 */
	public final void setColors(int progressColor, int trackColor){
		this.progressColor = progressColor;
		this.trackColor = trackColor;
		invalidate();
	}
	
	public final void startSpinning(){
	    clearAnimation();
	    startAnimation(spinAnimation);
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(trackColor);
		canvas.drawArc(arcBounds, 0, 360, false, paint);
		paint.setColor(progressColor);
		canvas.drawArc(arcBounds, 0, sweepAngle, false, paint);
	}
	
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Stroke width is 7.5% of the mean of width and height, and the arc is inset by half of it
		// so the stroke stays inside the view: a 100x100 view gives a 7.5 px stroke and bounds
		// from 3.75 to 96.25.
		final float thick = (w + h) * 0.5F * 0.075F;
		paint.setStrokeWidth(thick);
		final float margin = thick * 0.5f;
		arcBounds.set(margin, margin, w - margin, h - margin);
		invalidate();
	}
	
	private final RectF arcBounds = new RectF();
	/**
	 * Nothing in this class changes the sweep, so the arc is always a quarter turn starting at 0
	 * degrees, the 3 o'clock position.
	 */
	private float       sweepAngle = 90F;
	
	private final Paint paint = new Paint();
	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(progressColor);
		// Pivots at half the view's own width and height and turns once every 1.5 s, repeating
		// without end.
		spinAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(1500L);
        spinAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        startAnimation(spinAnimation);
	}

}
