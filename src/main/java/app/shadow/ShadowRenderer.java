/*
 * Paints soft shadow pieces with gradients that fade one base colour from a dark alpha through a
 * middle alpha to fully transparent. drawEdge shades a rectangle with a linear gradient, and
 * drawCorner shades a pie wedge with a radial one. The caller's Matrix places each piece, and the
 * canvas state is restored afterwards. The colour and stop arrays are static, so all instances
 * share them, and each draw call refills them before it builds its shader.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public final class ShadowRenderer {

    private static final int COLOR_START_ALPHA = 68;
    private static final int COLOR_MID_ALPHA = 20;
    private static final int COLOR_END_ALPHA = 0;

    private static final int CORNER_SIDES = 4;

    private final Paint cornerPaint;
    private final Paint edgePaint;
    private final Paint edgeFillPaint;
    private final Paint fillPaint;
    private final Path cornerPath;

    private int lightColor;
    private int midColor;
    private int darkColor;

    private static final int[] linearColors = new int[]{0, 0, 0};

    private static final float[] linearStops = new float[]{0.0f, 0.5f, 1f};

    private static final int[] radialColors = new int[CORNER_SIDES];

    /**
     * The outer stops stay at 0 and 1; drawCorner rewrites the two middle ones from the shadow
     * size.
     */
    private static final float[] radialStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};

    public ShadowRenderer() {
        cornerPath = new Path();

        // Initialize the corner and edge paints that will be rotated/translated/scaled around to
        // draw the shadow.
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.TRANSPARENT);

        edgePaint = new Paint(Paint.DITHER_FLAG);
        edgePaint.setStyle(Paint.Style.FILL);
        edgeFillPaint = new Paint(edgePaint);

        fillPaint = new Paint();

        setBaseColor(Color.BLACK);
    }

    public final void setBaseColor(int paramInt) {
        // Only the alpha is replaced: for Color.BLACK this gives 0x44000000, 0x14000000 and
        // 0x00000000.
        darkColor = ColorUtils.setAlphaComponent(paramInt, COLOR_START_ALPHA);
        midColor = ColorUtils.setAlphaComponent(paramInt, COLOR_MID_ALPHA);
        lightColor = ColorUtils.setAlphaComponent(paramInt, COLOR_END_ALPHA);
        fillPaint.setColor(darkColor);
    }

    public final void drawEdge(Canvas canvas, Matrix matrix, RectF edgeRect, int shadowSize) {
        // This changes the caller's rect: the top moves up by shadowSize and the bottom stays put.
        // Top 10, bottom 20 and size 5 become top 5, bottom 20, shaded from transparent at the top
        // to dark at the bottom.
        edgeRect.bottom += shadowSize;
        edgeRect.offset(0, -shadowSize);

        linearColors[0] = lightColor;
        linearColors[1] = midColor;
        linearColors[2] = darkColor;
        edgeFillPaint.setShader(new LinearGradient(edgeRect.left, edgeRect.top, edgeRect.left, edgeRect.bottom, linearColors, linearStops, Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(edgeRect, edgeFillPaint);
        canvas.restore();
    }

    public final void drawCorner(Canvas canvas, Matrix matrix, RectF shadowRect, int shadowSize, float startAngle, float sweepAngle) {
        // A negative sweep skips the wedge clip and the inset, and it reverses the colour order so
        // the shade darkens outward.
        boolean hideSweep = sweepAngle < 0;

        Path path = cornerPath;

        if (hideSweep) {
            radialColors[0] = 0;
            radialColors[1] = lightColor;
            radialColors[2] = midColor;
            radialColors[3] = darkColor;
        } else {
            // The wedge is built from the unexpanded rect first; the rect then grows by shadowSize
            // on every side, which changes the caller's RectF.
            path.rewind();
            path.moveTo(shadowRect.centerX(), shadowRect.centerY());
            path.arcTo(shadowRect, startAngle, sweepAngle);
            path.close();

            float blurSizef = (float) -shadowSize;
            shadowRect.inset(blurSizef, blurSizef);

            radialColors[0] = 0;
            radialColors[1] = darkColor;
            radialColors[2] = midColor;
            radialColors[3] = lightColor;
        }

        float radiusf = shadowRect.width() / 2.0f;
        // Nothing is drawn when the width is zero or negative.
        if (radiusf > 0.0f) {
            // This puts the dark stop where the original wedge ends. A rect of width 10 grown by 5
            // has radius 10, so the stops become 0, 0.5, 0.75 and 1.
            float innerPadRatio = 1.0f - (shadowSize / radiusf);
            radialStops[1] = innerPadRatio;
            radialStops[2] = ((1.0f - innerPadRatio) / 2.0f) + innerPadRatio;

            final RadialGradient gradient = new RadialGradient(shadowRect.centerX(), shadowRect.centerY(), radiusf, radialColors, radialStops, Shader.TileMode.CLAMP);
            edgePaint.setShader(gradient);

            canvas.save();
            canvas.concat(matrix);
            // Scales y by height over width, so the gradient, whose radius comes from the width,
            // stretches to the rect's proportions.
            canvas.scale(1, shadowRect.height() / shadowRect.width());

            if (!hideSweep) {
                // Cuts out the inner wedge so only the ring beyond the corner is shaded.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawPath(path, cornerPaint);
            }
            canvas.drawArc(shadowRect, startAngle, sweepAngle, true, edgePaint);
            canvas.restore();
        }
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

}
