/*
 * Lets the user drag the picture-in-picture video view inside its parent by touch, and swaps the
 * two video feeds on a tap. A down event records the pip's bounds and the touch point, and claims
 * the gesture only if it lands on the pip. A move beyond a 10 dp slop sets dragged, and from then
 * on each move rewrites the pip's end and top margins, clamped to the parent's padded area. An up
 * or cancel swaps the feeds when no drag happened.
 */
package com.renlevik.plugin.moxi;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

final class DragTouchListener implements View.OnTouchListener {

    /**
     * Snapshot of the pip's left, top, right and bottom taken on the down event; every move is
     * measured from this snapshot, not from the live position.
     */
    private final RectF bounds;
    /**
     * Coordinates of the down event; each move's deltas are taken from this point.
     */
    private final PointF touchStart;
    /**
     * True when the down event hit the pip; only then can a move start a drag.
     */
    private boolean touchInside;
    private boolean dragged;
    private int touchSlopDp;
    final MoxiChatActivity activity;

    DragTouchListener(MoxiChatActivity activity) {
        this.activity = activity;
        this.bounds = new RectF();
        this.touchStart = new PointF();
        this.touchInside = false;
        this.dragged = false;
        this.touchSlopDp = 10;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int action = motionEvent.getAction();
        // Any action other than down, up, move and cancel is not consumed.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    if (action != MotionEvent.ACTION_CANCEL) {
                        return false;
                    }
                } else {
                    float deltaX = x - touchStart.x;
                    float deltaY = y - touchStart.y;
                    if (touchInside && !dragged) {
                        // The slop is in dp, so it scales with screen density.
                        float touchSlopPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, touchSlopDp, activity.getResources().getDisplayMetrics());
                        // Example: at density 2.0 the 10 dp slop is 20 px, so a move of (15, 25)
                        // starts a drag because 25 > 20. Once set, dragged stays true until the
                        // next down event.
                        dragged = Math.abs(deltaX) > touchSlopPx || Math.abs(deltaY) > touchSlopPx;
                    }
                    if (dragged) {
                        float newLeft;
                        if (ViewCompat.getLayoutDirection(view) == 0) {
                            // In left-to-right layout, direction 0, the end margin is the gap from
                            // the pip's right edge to the parent's padded right edge, so a
                            // rightward move shrinks it. Example: width 1080, no padding,
                            // bounds.right 1000 and deltaX -50 give 1080 - 1000 + 50 = 130.
                            newLeft = (float) (((((view.getWidth() - view.getPaddingLeft()) - view.getPaddingRight()) - bounds.right) - deltaX));
                        } else {
                            // In right-to-left layout the end margin is on the left side, so it
                            // grows with deltaX from the pip's original left.
                            newLeft = bounds.left + deltaX;
                        }
                        if (activity.pipVideoView != null) {
                            float maxLeft = (float) (((view.getWidth() - view.getPaddingLeft()) - view.getPaddingRight()) - activity.pipVideoView.getWidth());
                            // Clamps to 0..maxLeft. If the pip is wider than the padded parent,
                            // maxLeft is negative and Math.min returns it.
                            newLeft = Math.min(Math.max(newLeft, 0f), maxLeft);
                            float newTop = bounds.top + deltaY;
                            float maxTop = (float) (((view.getHeight() - view.getPaddingTop()) - view.getPaddingBottom()) - activity.pipVideoView.getHeight());
                            newTop = Math.min(Math.max(newTop, 0f), maxTop);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.pipVideoView.getLayoutParams();
                            // newLeft is applied as the end margin, so its value is a left
                            // position only in right-to-left layouts.
                            layoutParams.setMarginEnd((int) newLeft);
                            layoutParams.topMargin = (int) newTop;
                            activity.pipVideoView.setLayoutParams(layoutParams);
                        }
                    }
                    // A move is consumed only when its gesture began on the pip.
                    return touchInside;
                }
            }
            // A touch released without dragging swaps the feeds
            if (!dragged) {
                // ACTION_CANCEL also reaches this branch, so a cancelled touch that never dragged
                // swaps the feeds as well.
                activity.setSwappedFeeds(!activity.swappedFeeds);
            }
            touchInside = false;
            // The up event is consumed only when it ends a drag.
            return dragged;
        }
        // Without a pip there is nothing to drag, so the gesture is left to the view.
        if (activity.pipVideoView == null) {
            return false;
        }
        bounds.set(activity.pipVideoView.getLeft(), activity.pipVideoView.getTop(), activity.pipVideoView.getRight(), activity.pipVideoView.getBottom());
        touchStart.set(x, y);
        dragged = false;
        touchInside = bounds.contains(x, y);
        return touchInside;
    }
}
