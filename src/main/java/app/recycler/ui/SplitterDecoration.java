/*
 * Decorates RecyclerView items with a splitter drawable. getItemOffsets reserves room after each
 * item, below it in vertical mode or to its right otherwise. onDraw then paints the drawable into
 * that room for each child currently laid out.
 */
package app.recycler.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.R;

public final class SplitterDecoration extends RecyclerView.ItemDecoration {

    public SplitterDecoration(Context context) {
        splitter = context.getResources().getDrawable(R.drawable.splitter);
        orientation = RecyclerView.VERTICAL;
    }

    private Drawable splitter;
    /**
     * Height in pixels of each splitter drawn in vertical mode.
     */
    private final int dividerSize = 1;
    private int orientation;

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // The reserved space is the drawable's intrinsic height below the item, or its intrinsic
        // width to the right in the other orientation; the other sides get zero.
        if (orientation == RecyclerView.VERTICAL) {
            rect.set(0, 0, 0, splitter.getIntrinsicHeight());
        } else {
            rect.set(0, 0, splitter.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerview, RecyclerView.State state) {
        int i;
        int k;
        int mBottom;
        int right;
        int i3;
        int marginRight;
        int mRight;
        int height;
        int marginBottom;
        if (orientation == RecyclerView.VERTICAL) {
            // Each vertical splitter spans the list's inner width, between its left and right
            // padding.
            i = recyclerview.getPaddingLeft();
            k = recyclerview.getWidth() - recyclerview.getPaddingRight();
            mBottom = recyclerview.getChildCount();
            for (int i1 = 0; i1 < mBottom; i1++) {
                View imageview = recyclerview.getChildAt(i1);
                RecyclerView.LayoutParams layoutparams = (RecyclerView.LayoutParams) imageview.getLayoutParams();
                // The top sits just past the child's bottom margin: a child ending at y 200 with
                // an 8 pixel margin gets a splitter from 208 to 209.
                right = imageview.getBottom() + layoutparams.bottomMargin;
                i3 = right + dividerSize;
                splitter.setBounds(i, right, k, i3);
                splitter.draw(canvas);
            }
        } else {
            // Horizontal splitters span the inner height between the top and bottom padding, and
            // start just past each child's right margin.
            marginRight = recyclerview.getPaddingTop();
            mRight = recyclerview.getHeight() - recyclerview.getPaddingBottom();
            height = recyclerview.getChildCount();
            for (int j1 = 0; j1 < height; j1++) {
                View child = recyclerview.getChildAt(j1);
                RecyclerView.LayoutParams mright = (RecyclerView.LayoutParams) child.getLayoutParams();
                marginBottom = child.getRight() + mright.rightMargin;
                int marginLeft = marginBottom + splitter.getIntrinsicHeight();
                splitter.setBounds(marginBottom, marginRight, marginLeft, mRight);
                splitter.draw(canvas);
            }
        }
    }
}
