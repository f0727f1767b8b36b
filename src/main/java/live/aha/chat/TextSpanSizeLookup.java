/*
 * Gives each grid cell a span size equal to its label's measured text width plus padding, so the
 * grid's span count works as a pixel budget per row.
 */
package live.aha.chat;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.recyclerview.widget.GridLayoutManager;

import app.filters.AppUtils;

final class TextSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final Activity activity;
    final String[] labels;
    final Paint paint;
    final Rect bounds;

    @Override
    public final int getSpanSize(int position) {
        String label = labels[position];
        // The shared paint and rect are overwritten on every call. Example: if the label measures
        // 60 wide and AppUtils.dipToPx(activity, 45) returns 90, the span size is 150.
        paint.setTextSize(AppUtils.dipToPx(activity, 15));
        paint.getTextBounds(label, 0, label.length(), bounds);
        return bounds.width() + AppUtils.dipToPx(activity, 45);
    }

    TextSpanSizeLookup(String[] labels, Paint paint, Activity activity, Rect bounds) {
        super();
        this.labels = labels;
        this.paint = paint;
        this.activity = activity;
        this.bounds = bounds;
    }
}
