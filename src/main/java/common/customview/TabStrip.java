package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * SlidingTabLayout's row of tabs. It draws a bottom border, a border line on top, dividers
 * between the tabs and, under the selected tab, an indicator that slides and blends its colour
 * toward the next tab while the pager scrolls; the selected tab view is marked selected.
 * The skin (ThemeData) sets the three colours: TAB_SPACING is the divider colour.
 */
public class TabStrip extends LinearLayout {
    /**
     * Static, so a skin change reaches every strip at its next draw.
     */
    public static int TAB_SPACING = 0x5FFFFFFF;
    /**
     * Zero is fully transparent until the skin sets a colour.
     */
    public static int BOTTOM_BORDER_COLOR = 0;
    public static int TAB_BORDER_COLOR = 0;

    private final float density;
    private final Paint paint = new Paint();
    /**
     * Picked by tab index modulo the length, so a single colour serves every tab. An empty array
     * makes the modulo throw.
     */
    private int[] indicatorColors = {0xFF33B5E5};
    private int selectedPosition;
    private float selectionOffset;

    public TabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw by default. Without this, the indicator and borders never
        // appear.
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
    }

    public final void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        invalidate();
    }

    /** Called as the pager scrolls: position is the page on the left, offset how far it moved on. */
    public final void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        // A tab counts as selected once the scroll passes halfway, e.g. position 2 at offset 0.6
        // selects tab 3.
        int current = positionOffset > 0.5f ? position + 1 : position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == current);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int count = getChildCount();
        // While selectedPosition is past the children, only borders and dividers are drawn.
        if (count > 0 && selectedPosition < count) {
            View tab = getChildAt(selectedPosition);
            int left = tab.getLeft();
            int right = tab.getRight();
            int color = indicatorColors[selectedPosition % indicatorColors.length];
            // Slides toward the next tab, which the last tab lacks. E.g. offset 0.25, left 0 and
            // next left 100 give 25.
            if (selectionOffset > 0f && selectedPosition < count - 1) {
                color = blend(indicatorColors[(selectedPosition + 1) % indicatorColors.length], color, selectionOffset);
                View next = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            paint.setColor(color);
            // The indicator is 3 dp thick, flush with the bottom.
            canvas.drawRect(left, height - 3 * density, right, height, paint);
        }
        paint.setColor(BOTTOM_BORDER_COLOR);
        canvas.drawRect(0, height - density, getWidth(), height, paint);
        paint.setColor(TAB_BORDER_COLOR);
        canvas.drawRect(0, 0, getWidth(), density, paint);
        paint.setColor(TAB_SPACING);
        for (int i = 0; i < count - 1; i++) {
            View tab = getChildAt(i);
            // Dividers are 1 dp wide and span the middle half of the height.
            canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + density, height * 3 / 4f, paint);
        }
    }

    private static int blend(int color1, int color2, float ratio) {
        final float inverse = 1f - ratio;
        // ratio weights color1. Color.rgb drops alpha, so the result is opaque.
        return Color.rgb((int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
                (int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
                (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
    }
}
