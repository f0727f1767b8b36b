/*
 * Gives each grid position a span size equal to the pixel width of its label at 15 dp text size,
 * plus 45 dp. Longer labels therefore take more spans. The Paint and Rect are shared and
 * overwritten on every call.
 */
package live.alohanow;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;

final class LabelSpanSizeLookup extends androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup {
    final Paint paint;
    final String[] labels;
    final Activity activity;
    final Rect bounds;

    @Override
    public final int getSpanSize(int position) {
        String label = labels[position];
        paint.setTextSize(app.filters.AppUtils.dipToPx(activity, 15));
        paint.getTextBounds(label, 0, label.length(), bounds);
        // For example, a label 100 px wide, where dipToPx gives 90 for 45 dp, gets a span size of
        // 190.
        return bounds.width() + app.filters.AppUtils.dipToPx(activity, 45);
    }

    LabelSpanSizeLookup(String[] labels, Paint paint, Activity activity, Rect bounds) {
        super();
        this.labels = labels;
        this.paint = paint;
        this.activity = activity;
        this.bounds = bounds;
    }
}
