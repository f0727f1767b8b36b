/*
 * An image view that displays a bitmap through a matrix and supports D-pad panning. baseMatrix
 * fits the rotated bitmap into the view on each layout. suppMatrix collects the user's pans and
 * zooms. getDisplayMatrix applies base first and then supp. After each change to suppMatrix, the
 * code pushes the combined matrix to the view with setImageMatrix. center() clamps or centers the
 * mapped bitmap bounds against the view edges.
 */
package live.brainbattle.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import app.ui.BitmapRotator;

public class ImageViewTouchBase extends ImageView
{
    protected Matrix baseMatrix = new Matrix();
    /**
     * Holds only user-applied translation and scale on top of baseMatrix. getScale reads its scale
     * factor, so 1 means no user zoom.
     */
    protected Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected final BitmapRotator bitmapInfo = new BitmapRotator();

    public ImageViewTouchBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Handler handler = new Handler();
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public final Matrix getDisplayMatrix()
    {
        // One shared matrix is reused and returned, so callers receive the same object each time,
        // and the next call overwrites it.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public final float getScale()
    {
        suppMatrix.getValues(matrixValues);
        // Only the X scale of the user matrix is read, which matches the zoom as long as
        // suppMatrix holds only uniform scaling and translation.
        return matrixValues[Matrix.MSCALE_X];
    }

    public final void center(boolean horizontal, boolean vertical)
    {
        if (bitmapInfo.getBitmap() == null)
            return;

        Matrix m = getDisplayMatrix();
        float deltaX = 0, deltaY = 0;

        // The bitmap bounds are mapped through the full display matrix to get where the image
        // currently lies on screen.
        RectF rect = new RectF(0, 0, bitmapInfo.getBitmap().getWidth(),
                               bitmapInfo.getBitmap().getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width  = rect.width();

        if (vertical) {
            int viewHeight = getHeight();
            // An image shorter than the view is centered in it. For a view height of 1000 and an
            // image 600 tall with its top at 100, deltaY is 200 - 100 = 100. A taller image is
            // only moved to remove any gap at the top or bottom edge.
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            }
            else {
                if (rect.top > 0)
                    deltaY = -rect.top;
                else
                if (rect.bottom < viewHeight)
                    deltaY = getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            }
            else {
                // When the image is wider than the view, a gap on the left edge takes priority
                // over a gap on the right edge.
                if (rect.left > 0)
                    deltaX = -rect.left;
                else
                if (rect.right < viewWidth)
                    deltaX = viewWidth - rect.right;
            }
        }

        suppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getDisplayMatrix());
    }

    public final void translateBy(float dx, float dy)
    {
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getDisplayMatrix());
    }

    private long lastKeyTime = 0;

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Each D-pad press pans by 20 pixels in screen space, and then center() pulls the image
        // back within the view on that axis.
        int delta = 20;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                translateBy(0, delta);
                center(false, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                translateBy(0, -delta);
                center(false, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At scale 1 or below, the first left or right press does not pan. It only opens a
                // 500 ms window, and a second press within that window pans.
                if (getScale() > 1 || event.getEventTime() < lastKeyTime) {
                    translateBy(delta, 0);
                    center(true, false);
                }
                else {
                    lastKeyTime = event.getEventTime() + 500;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (getScale() > 1 || event.getEventTime() < lastKeyTime) {
                    translateBy(-delta, 0);
                    center(true, false);
                }
                else {
                    lastKeyTime = event.getEventTime() + 500;
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the image is zoomed in, Back resets the zoom around the view center and
                // recenters the image. The key is consumed, so the default Back handling does not
                // run.
                if (getScale() > 1) {
                    float centerX = getWidth() / 2.0f;
                    float centerY = getHeight() / 2.0f;

                    // The multiplier undoes the user zoom, so postScale returns the user matrix to
                    // scale 1.
                    float f = 1f / getScale();
                    suppMatrix.postScale(f, f, centerX, centerY);
                    setImageMatrix(getDisplayMatrix());
                    center(true, true);
                    return true;
                } else return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if (bitmapInfo.getBitmap() != null)  {
            float maxZoom = 3.0f;
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            float bitmapWidth = bitmapInfo.getRotatedWidth();
            float bitmapHeight = bitmapInfo.getRotatedHeight();

            // Fit the rotated bitmap into the view, up to maxZoom, and center it
            baseMatrix.reset();
            // The bitmap is scaled to fit both view dimensions, with the scale capped at maxZoom.
            // For example, a 4000x3000 rotated bitmap in a 1080x1920 view uses min(0.27, 0.64) =
            // 0.27. It is then offset by (1920 - 810) / 2 = 555 to center it vertically.
            float scale = Math.min(Math.min(viewWidth / bitmapWidth, maxZoom),
                                   Math.min(viewHeight / bitmapHeight, maxZoom));
            // The rotation is applied first, so the later scale and translation act on the rotated
            // dimensions used above.
            baseMatrix.postConcat(bitmapInfo.getRotationMatrix());
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - bitmapWidth * scale) / 2.0f,
                                     (viewHeight - bitmapHeight * scale) / 2.0f);
            setImageMatrix(getDisplayMatrix());
        }
    }

    @Override
    public final void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);

        Drawable bitmapDrawable = getDrawable();
        if (bitmapDrawable != null)
            bitmapDrawable.setDither(true);

        // The bitmap is also recorded in bitmapInfo, which center() and onLayout read for its size
        // and rotation.
        bitmapInfo.setBitmap(bitmap);
        bitmapInfo.resetRotation();
    }
}
