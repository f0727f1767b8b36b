/*
 * A SwipeRefreshLayout whose canChildScrollUp returns exactly what the superclass reports.
 */
package common.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends  SwipeRefreshLayout{
    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public final boolean canChildScrollUp(){
        // Both branches mirror the superclass answer, so pull-to-refresh behaves as in the base
        // class.
        if (!super.canChildScrollUp()) {
            return false;
        }

        return true;
    }
}
