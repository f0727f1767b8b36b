/*
 * Shows a floating overlay above whichever child of a container is pressed, and removes it on
 * release. On a down event, handleTouch finds the child's position inside the container, centres
 * the overlay above it with a 12dp gap, clamps it horizontally, and adds it with layout params
 * that match the container's type. On up or cancel it removes the overlay and keeps the view for
 * reuse, while the callback creates the overlay and is told each time it is added or removed.
 */
package app.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.filters.AppUtils;

public final class ViewPlacer {

    private View selectedView;
    /**
     * Detached overlay kept from the last release; the next down event reuses it instead of
     * creating another.
     */
    private View lastView;
    private final ViewGroup container;
    private Object tag;
    private final int height;
    private final int offset;
    private final int width;

    public interface ViewPlacerCallback {
        View createOverlay();

        void removeOverlay(View view);

        void addOverlay(View view);
    }

    public ViewPlacer(Context context, ViewGroup container, int overlayWidth, int overlayHeight) {
        this.selectedView = null;
        this.lastView = null;
        this.tag = null;
        this.container = container;
        this.width = overlayWidth;
        this.height = overlayHeight;
        // Gap in pixels between the pressed view's top and the overlay's bottom.
        this.offset = AppUtils.dipToPx(context, 12);
    }

    public final void handleTouch(View v, MotionEvent event, Object tag, ViewPlacerCallback callback) {
        ViewGroup.LayoutParams params;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int leftOffset = 0;
                int topOffset = -this.offset;
                View current = v;

                // Walks up from v, summing each level's position minus its scroll, so v must be a
                // descendant of the container. For example, v at left 100 inside a child at left
                // 20 with no scroll gives leftOffset 120.
                while (current != this.container) {
                    leftOffset += current.getLeft() - current.getScrollX();
                    ViewParent parent = current.getParent();
                    topOffset += current.getTop() - current.getScrollY();
                    current = (View) parent;
                }

                // Centres the overlay on v: v at left 100 and width 50 with overlay width 80 gives
                // x = 100 + (50 - 80) / 2 = 85. y places the overlay's bottom offset pixels above
                // v's top.
                int x = (leftOffset + ((v.getWidth() - this.width) / 2)) - 0;
                int y = (topOffset - this.height) - 0;

                // x is clamped to the range from 0 to container width minus overlay width; for
                // example, with container width 300 and overlay width 80, x 265 becomes 220. y is
                // not clamped and can go negative.
                if (x >= 0) {
                    if (this.width + x > this.container.getWidth()) {
                        x = this.container.getWidth() - this.width;
                    }
                } else {
                    x = 0;
                }

                ViewGroup c = this.container;
                if (c instanceof RelativeLayout) {
                    params = new RelativeLayout.LayoutParams(this.width, this.height);

                    ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_START);
                    ((RelativeLayout.LayoutParams) params).leftMargin = x;
                    ((RelativeLayout.LayoutParams) params).topMargin = y;
                } else if (c instanceof FrameLayout) {
                    params = new FrameLayout.LayoutParams(this.width, this.height);
                    ((FrameLayout.LayoutParams) params).gravity = Gravity.START | Gravity.TOP;
                    ((FrameLayout.LayoutParams) params).leftMargin = x;
                    ((FrameLayout.LayoutParams) params).topMargin = y;
                } else {
                    params = new ViewGroup.MarginLayoutParams(this.width, this.height);
                    ((ViewGroup.MarginLayoutParams) params).topMargin = y;
                    ((ViewGroup.MarginLayoutParams) params).leftMargin = x;
                }

                View overlayView;
                if (this.selectedView == null) {
                    if (this.lastView != null) {
                        overlayView = this.lastView;
                        this.selectedView = overlayView;
                        this.lastView = null;
                    } else {
                        overlayView = callback.createOverlay();
                        this.selectedView = overlayView;
                    }
                } else {
                    // A second down while an overlay is shown detaches it first, because addView
                    // below needs a view that has no parent.
                    overlayView = this.selectedView;
                    this.container.removeView(overlayView);
                    overlayView = this.selectedView;
                    callback.removeOverlay(overlayView);
                }

                this.tag = tag;
                overlayView = this.selectedView;
                callback.addOverlay(overlayView);

                View overlay = this.selectedView;
                this.container.addView(overlay, params);
                // The pressed view becomes the overlay's tag so that ACTION_UP can check that the
                // release belongs to the same view.
                overlay.setTag(v);
                break;

            case MotionEvent.ACTION_UP:
                // There is no break: after the optional click, up falls through to cancel, which
                // removes the overlay.
                if (this.selectedView != null && this.selectedView.getTag() == v) {
                    v.performClick();
                }
            case MotionEvent.ACTION_CANCEL:
                if (this.selectedView != null) {
                    this.container.removeView(this.selectedView);
                    callback.removeOverlay(this.selectedView);
                    this.lastView = this.selectedView;
                    this.selectedView = null;
                    this.tag = null;
                }
                break;
        }
    }
}
