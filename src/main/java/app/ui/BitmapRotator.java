/*
 * Reports a bitmap's size and transform under a rotation held in degrees, swapping width and
 * height for odd multiples of 90. setBitmap must be called before any getter that reads the
 * bitmap.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapRotator
{
    private Bitmap bitmap = null;
    private int rotation = 0;

    public final Bitmap getBitmap()
    {
        return bitmap;
    }

    /**
     * rotation / 90 % 2 is 1 for 90 and 270 and 0 for 0 and 180, so only quarter turns swap the
     * sides.
     */
    public final int getRotatedHeight()
    {
        if ((rotation / 90 % 2 != 0) == true)
        {
            return bitmap.getWidth();
        }
        return bitmap.getHeight();
    }

    public final int getRotatedWidth()
    {
        if ((rotation / 90 % 2 != 0) == true)
        {
            return bitmap.getHeight();
        }
        return bitmap.getWidth();
    }

    /**
     * Moves the centre to the origin, rotates, then moves it to the centre of the rotated bounds.
     * For a 200x100 bitmap at 90 degrees, the translations are (-100, -50) and then (50, 100). A
     * rotation of 0 returns the identity matrix.
     */
    public final Matrix getRotationMatrix()
    {
        Matrix matrix = new Matrix();
        if (rotation != 0)
        {
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            matrix.postRotate(rotation);
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }

        return matrix;
    }

    public final void resetRotation()
    {
        rotation = 0;
    }

    public final void setBitmap(Bitmap b)
    {
        bitmap = b;
    }
}
