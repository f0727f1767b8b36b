package offscroll;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A VerticalViewPager that, once enableOneWay is called, only moves forward: a drag back to the
 * previous page is refused.
 */
public class VerticalViewPagerOneWay extends VerticalViewPager {
    private boolean oneWay;

    public VerticalViewPagerOneWay(Context context) {
        super(context);
    }

    public VerticalViewPagerOneWay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableOneWay() {
        oneWay = true;
    }

    @Override
    protected boolean canDrag(float dy) {
        // A negative dy is an upward drag, towards the next page. A dy of 0 never reaches here.
        return !oneWay || dy < 0;
    }
}
