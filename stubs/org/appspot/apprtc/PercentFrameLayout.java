// Stand-in for the AppRTC demo's PercentFrameLayout: lays its children out in a rectangle given in
// percent of its own size.
package org.appspot.apprtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PercentFrameLayout extends ViewGroup {
    private int xPercent = 0;
    private int yPercent = 0;
    public int widthPercent = 100;
    private int heightPercent = 100;

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int xPercent, int yPercent, int widthPercent, int heightPercent) {
        this.xPercent = xPercent;
        this.yPercent = yPercent;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(width * widthPercent / 100, MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(height * heightPercent / 100, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    /** Each child fills the rectangle given in percent. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int subLeft = (right - left) * xPercent / 100;
        final int subTop = (bottom - top) * yPercent / 100;
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Each child is placed at the rectangle's top-left corner, unlike the AppRTC
                // demo's layout, which centers a smaller child within the rectangle; with the
                // EXACTLY child specs from onMeasure the child normally fills the rectangle
                // anyway.
                child.layout(subLeft, subTop, subLeft + child.getMeasuredWidth(), subTop + child.getMeasuredHeight());
            }
        }
    }
}
