/*
 * Draws a fill image rising from the bottom of the view in proportion to a score out of maxScore.
 * setScore jumps directly to a value. animateTo moves linearly from the current displayed score to
 * the target over 200 ms. Each draw() computes the displayed score from the elapsed uptime and
 * invalidates itself until the animation finishes.
 */
package live.brainbattle.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.renlevik.plugin.moxi.R;

public class ScoreView extends View
{
    public ScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final Drawable fill;
    /**
     * This is the score that fills the whole height. setCompactMax lowers it to 1200 but does not
     * invalidate, so the change appears on the next redraw.
     */
    private int maxScore = 10000;
    private int duration = 200;
    private int startScore = 0;
    private int currentScore = 0;
    private int targetScore = 0;
    /**
     * With the initial value of -1, the elapsed time is far beyond duration, so draw() goes
     * straight to the settled branch.
     */
    private long startTime = -1;
    private LinearInterpolator interpolator = new LinearInterpolator();

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        Resources resources = context.getResources();
        fill = resources.getDrawable(R.drawable.img_score);
    }

    private void drawFill(Canvas canvas, float progress)
    {
        // Only the drawable's top edge moves. At a progress of 0.2, the top is at 80% of the
        // height, and the fill covers the bottom fifth.
        fill.setBounds(0, Math.round((1.0f - progress) * getHeight()), getWidth(), getHeight());
        fill.draw(canvas);
    }

    public final void setScore(int score)
    {
        // All three scores are set to the same value, so any animation in progress ends at this
        // value on the next draw.
        this.currentScore = this.targetScore = this.startScore = score;
        invalidate();
    }

    public final int getTargetScore()
    {
        return targetScore;
    }

    public final void setCompactMax()
    {
        this.maxScore = 1200;
    }

    @Override
    public final void draw(Canvas canvas)
    {
        super.draw(canvas);

        long currentTime = SystemClock.uptimeMillis();
        long animationTime = currentTime - startTime;

        if (animationTime < duration) {
            int diff = targetScore - startScore;
            // The displayed score is interpolated between the start and target scores. Going from
            // 1000 to 3000, at 100 ms of 200 the score is 1000 + round(0.5 * 2000) = 2000.
            currentScore = startScore + Math.round(interpolator.getInterpolation((float)
                            animationTime / (float) duration) * (float) diff);
            drawFill(canvas, (float) currentScore / maxScore);
            invalidate();
        }
        else {
            currentScore = targetScore;
            drawFill(canvas, (float) currentScore / maxScore);
        }
    }

    public final void animateTo(int score)
    {
        // The animation starts from the score currently shown, so calling this during an animation
        // continues smoothly from the midpoint without jumping.
        startScore = currentScore;
        this.targetScore = score;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }
}
