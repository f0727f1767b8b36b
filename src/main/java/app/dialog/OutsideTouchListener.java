/*
 * Hands touches that fall outside a dialog's content to the dialog as outside touches. The content
 * box is the android.R.id.content view's bounds shifted by the target rectangle's left and top.
 * Touches inside that box return false, so normal dispatch continues.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {

    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect targetRect) {
        this.dialog = dialog;
        this.left = targetRect.left;
        this.top = targetRect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        View content = v.findViewById(android.R.id.content);
        // Example: target left 20 and top 50, with content at (0,0) sized 300x400, give the box
        // (20,50)-(320,450), so a touch at (10,60) counts as outside.
        float x = left + content.getLeft();
        float right = x + content.getWidth();
        float y = top + content.getTop();
        float bottom = y + content.getHeight();
        RectF contentRect = new RectF(x, y, right, bottom);
        if (contentRect.contains(event.getX(), event.getY())) {
            return false;
        }
        // touches beyond the content are handed to the dialog as outside touches
        final MotionEvent cancelEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            cancelEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Below API 28 the copy becomes a DOWN at negative coordinates just past the window touch
        // slop, so the dialog's bounds check sees it as outside.
        if (Build.VERSION.SDK_INT < 28) {
            cancelEvent.setAction(MotionEvent.ACTION_DOWN);
            cancelEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        v.performClick();
        return dialog.onTouchEvent(cancelEvent);
    }

}
