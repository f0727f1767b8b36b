/*
 * Draws a bitmap clipped to a rounded rectangle through a clamped BitmapShader. With the fixed
 * corner value of 1, the corner radius is half the bitmap's shorter side, which gives a circle
 * when the bounds are a square of that size. The intrinsic width and height are both that side, so
 * views that size themselves to the drawable get a square.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class CircularBitmapDrawable extends Drawable
{
    /**
     * Set in onBoundsChange from the new size only and anchored at (0, 0). The shader also starts
     * at the bitmap's top-left corner without scaling.
     */
    private final RectF bounds = new RectF();
    private final float cornerRadius = 1;
    private final Paint paint;
    private int diameter;

    public CircularBitmapDrawable(Bitmap paramBitmap)
    {
        super();

        // Example: a 120x80 bitmap gives a diameter of 80 and a corner radius of 40.
        int i = Math.min(paramBitmap.getWidth(), paramBitmap.getHeight());
        // CLAMP repeats the edge pixels wherever the bounds exceed the bitmap.
        BitmapShader shader = new BitmapShader(paramBitmap, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        paint.setFilterBitmap(true);
        diameter = i;
    }

    public final void draw(Canvas canvas)
    {
        // a radius of 1 means "fully round": use half the diameter
        if (cornerRadius == 1.0F)
        {
            canvas.drawRoundRect(bounds, this.diameter >> 1, this.diameter >> 1, paint);
        } else
        {
            canvas.drawRoundRect(bounds, this.cornerRadius, this.cornerRadius, paint);
        }
    }

    public final int getIntrinsicHeight()
    {
        return this.diameter;
    }

    public final int getIntrinsicWidth()
    {
        return this.diameter;
    }

    public final int getOpacity()
    {
        return -3;
    }

    protected final void onBoundsChange(Rect paramRect)
    {
        super.onBoundsChange(paramRect);
        bounds.set(0.0F, 0.0F, paramRect.width(), paramRect.height());
    }

    public final void setAlpha(int paramInt)
    {
        paint.setAlpha(paramInt);
    }

    public final void setColorFilter(ColorFilter paramColorFilter)
    {
        paint.setColorFilter(paramColorFilter);
    }
}
