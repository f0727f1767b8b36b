package offscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages follow each other vertically: a swipe up shows the next page. Before a
 * swipe flips the page, the OnFlipRequestListener may consume it (return true) to keep the page.
 */
public class VerticalViewPager extends ViewPager {
    public interface OnFlipRequestListener {
        boolean onFlipRequested();
    }

    private OnFlipRequestListener flipListener;
    private boolean asked;
    private boolean blocked;
    private float downY;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off the overscroll effect at the first and last page.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Undoes the horizontal slide and moves the page vertically instead.
                page.setTranslationX(page.getWidth() * -position);
                // Example: page height 1920 at position 1 (the next page) gives translationY 1920,
                // one page below.
                page.setTranslationY(position * page.getHeight());
            }
        });
    }

    public void setOnFlipRequestListener(OnFlipRequestListener listener) {
        this.flipListener = listener;
    }

    public void moveToItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Whether a drag by dy (positive: downwards, towards the previous page) may move the pages.
     */
    protected boolean canDrag(float dy) {
        return true;
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Swaps the axes with scaling, changing ev in place. On a 1080x1920 view, a touch at (100,
        // 960) becomes (540, about 178).
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    /**
     * True when the gesture is to be kept from the pager: a drag this pager refuses, or one the
     * listener consumed (it is asked once per gesture, when the finger first moves).
     */
    private boolean consumed(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            asked = false;
            blocked = false;
            downY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE && !asked && ev.getY() != downY) {
            // Asked once per gesture, on the first move whose y differs from the down point. A
            // purely sideways move leaves it unasked.
            asked = true;
            // canDrag is checked first, so the listener is never asked about a drag this pager
            // refuses.
            blocked = !canDrag(ev.getY() - downY) || (flipListener != null && flipListener.onFlipRequested());
        }
        // The result holds for every later event of the gesture until the next ACTION_DOWN resets
        // it.
        return blocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from the children without the pager seeing it.
        if (consumed(ev)) return true;
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swaps back so that whoever gets the event after the intercept sees its own coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (consumed(ev)) return true;
        return super.onTouchEvent(swapXY(ev));
    }
}
