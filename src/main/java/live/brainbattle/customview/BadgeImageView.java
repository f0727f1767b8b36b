/*
 * Draws a circular badge with centered text over the top-left corner of an image view. The badge
 * stays hidden until show() is called, and no method hides it again. setText, setBadgeColor and
 * show each store a value and then invalidate, so draw() repaints from the current fields.
 */
package live.brainbattle.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BadgeImageView extends AppCompatImageView
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect  textBounds = new Rect();

    private       float  scale = 0.3f;
    private       String text = "1";
    private       int    badgeColor = Color.RED;
    private       int    textColor = Color.WHITE;
    private       boolean visible = false; //Hide the badge until we need it.

    public BadgeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Every call also sets the text color back to white, along with the new fill color.
     */
    public final void setBadgeColor(int badgeColor)
    {
        this.textColor = Color.WHITE;
        this.badgeColor = badgeColor;
        invalidate();
    }

    @Override
    public final void draw(Canvas canvas)
    {
        super.draw(canvas);

        if (visible) {
            paint.setColor(badgeColor);
            // The badge diameter is scale times the smaller side, placed at the top-left. For a
            // 100x80 view, min(30, 24) / 2 gives a radius of 12, a circle centered at (12, 12) and
            // text size 12.
            float radius = Math.min(getWidth() * scale, getHeight() * scale) / 2f;
            canvas.drawCircle(radius, radius, radius, paint);

            paint.setColor(textColor);
            paint.setTextSize(radius);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // Adding half the measured text height moves the baseline down, so the glyphs sit
            // roughly centered on the circle's center.
            canvas.drawText(text, radius, radius + (textBounds.height() / 2), paint);
        }
    }

    public final void setText(String text)
    {
        // A null or empty text keeps the previous text, but the view is still invalidated.
        if (!TextUtils.isEmpty(text))
            this.text = text;

        invalidate();
    }

    public final void show()
    {
        visible = true;
        invalidate();
    }
}
