/*
 * Draws a countdown ring with the remaining whole seconds in its center. start() records the start
 * time and a 10-second length, and onDraw computes the state from the elapsed uptime. While time
 * remains, onDraw invalidates itself, so it redraws every frame until the countdown ends. Before
 * start() runs, startTime is -1 and seconds is 0, so only the full track and "0" are drawn.
 */
package live.brainbattle.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class CountDownTimerView extends View
{
    private float    textScale = 0.5f;
    private float    strokeRatio = 0.1f;
    private float    progressStrokeRatio = 0.08f;
    private int      seconds;
    private long     startTime = -1;
    private RectF    bounds = new RectF();
    private Rect     textBounds = new Rect();
    private int      trackColor = Color.WHITE;
    private int      progressColor = Color.RED;
    private int      textColor = Color.WHITE;
    private Paint    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint textPaint;

    public CountDownTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
    }

    /**
     * The track color is set back to white whenever the progress color changes.
     */
    public final void setProgressColor(int color)
    {
        this.progressColor = color;
        this.trackColor = Color.WHITE;
        invalidate();
    }

    public final void start()
    {
        startTime = SystemClock.uptimeMillis();
        seconds = 10;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int minim = Math.min(getWidth(), getHeight());

        float stroke = strokeRatio * minim;
        strokePaint.setStrokeWidth(stroke);
        strokePaint.setColor(trackColor);
        // The ring is a square of side minim centered in the view, inset by one stroke width on
        // every side. This keeps the thick stroke from being clipped at the edges.
        bounds.set(getWidth() / 2 - minim / 2 + stroke,
                   getHeight() / 2 - minim / 2 + stroke,
                   getWidth() / 2 + minim / 2 - stroke,
                   getHeight() / 2 + minim / 2 - stroke);

        canvas.drawArc(bounds, 0, 360, false, strokePaint);

        long currentTime = SystemClock.uptimeMillis();
        long timeMillis = currentTime - startTime;
        int  totalSeconds = 0;

        // Once the elapsed time reaches seconds * 1000 this block is skipped, so no progress arc
        // is drawn, the label shows 0 and the redraw loop stops.
        if (timeMillis < seconds * 1000) {
            totalSeconds = seconds - (int) (timeMillis / 1000);
            // Integer division by seconds happens before the float division. For example, 2500 ms
            // of a 10-second count gives 250 / 1000f = 0.25.
            float progress = (timeMillis / seconds) / 1000f;

            strokePaint.setColor(progressColor);
            strokePaint.setStrokeWidth(progressStrokeRatio * minim);
            // The arc starts at 360 * progress - 90 and sweeps the remaining fraction, so it ends
            // at the top. At progress 0.25 it runs from 0 degrees through 270, and it shrinks as
            // time passes.
            canvas.drawArc(bounds, 360.0f * progress - 90, 360.0f * (1 - progress), false,
                           strokePaint);

            invalidate();
        }

        String text = String.valueOf(totalSeconds);
        textPaint.setTextSize(minim * textScale);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // The label is centered horizontally through the center text alignment and vertically by
        // moving the baseline down by half the text height.
        float x = getWidth() / 2;
        float y =  getHeight() / 2 + (textBounds.height() / 2);
        canvas.drawText(text, x, y, textPaint);
    }
}
