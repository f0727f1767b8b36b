/*
 * Robolectric tests that drive SlidingTabLayout against a three-page ViewPager. setUp builds an
 * activity and a pager whose adapter makes blank pages titled from a fixed array. It places the
 * tabs above the pager in a vertical root at fixed pixel sizes and registers a page-change
 * listener on the tabs that records every selected position. Each test binds the tabs with
 * setViewPager, runs a manual measure and layout pass through layout(), and then checks tab text,
 * tab selection and pager position. getTabAt only returns tabs after a pager is bound, and returns
 * null again after setViewPager(null).
 */
package common.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {
    private Activity activity;
    private ViewPager pager;
    private SlidingTabLayout tabs;
    /**
     * Positions passed to the listener given to setPageChangeListener, in order; the first test
     * expects "[2]", so a pager selection made after setViewPager reaches this listener exactly
     * once.
     */
    private final List<Integer> selected = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so setContentView below
        // attaches to a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its own key, because instantiateItem returns the very view it
                // added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Indexed by position, which stays within 0 to 2 because getCount returns 3.
                return new String[]{"buddies", "blocked", "history"}[position];
            }
        });
        tabs = new SlidingTabLayout(activity, null);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Tabs 50 high plus pager 400 high add up to the 450 used for the content and for
        // layout(), all 300 wide.
        root.addView(tabs, new LinearLayout.LayoutParams(300, 50));
        root.addView(pager, new LinearLayout.LayoutParams(300, 400));
        activity.setContentView(root, new FrameLayout.LayoutParams(300, 450));
        // Registered before any pager is bound; the test below expects it to fire once
        // setViewPager has been called.
        tabs.setPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
    }

    /**
     * Measures the tabs' parent with exact specs and lays it out at 300 by 450, so the pager and
     * tab views have real widths and positions; the drag below reads pager.getWidth().
     */
    private void layout() {
        View root = (View) tabs.getParent();
        root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 300, 450);
    }

    @Test
    public void titledTabsFollowThePagerAndTapsMoveIt() {
        tabs.setViewPager(pager);
        layout();
        assertEquals("blocked", ((TextView) tabs.getTabAt(1)).getText().toString());

        // false asks for no smooth scroll, so the page and the tab selection change at once.
        pager.setCurrentItem(2, false);
        assertTrue(tabs.getTabAt(2).isSelected());
        assertFalse(tabs.getTabAt(0).isSelected());
        assertEquals("[2]", selected.toString());

        // dragging two thirds of the way from page 0 to page 1 moves the selection on
        pager.setCurrentItem(0, false);
        // Laid out again after the jump back to page 0, so the drag starts from a measured pager.
        layout();
        pager.beginFakeDrag();
        // With a 300 pixel pager this drags by -198 pixels, more than half a page toward page 1,
        // which is why tab 1 becomes selected.
        pager.fakeDragBy(-pager.getWidth() * 0.66f);
        assertTrue(tabs.getTabAt(1).isSelected());
        assertFalse(tabs.getTabAt(2).isSelected());

        final View[] clicked = new View[1];
        // The lambda stores the tab view it receives, so the identity check below can compare it
        // with getTabAt(0).
        tabs.setTabClickListener(v -> clicked[0] = v);
        tabs.getTabAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(tabs.getTabAt(0), clicked[0]);
    }

    @Test
    public void providerAndLayoutTabs() {
        final List<Integer> configured = new ArrayList<>();
        tabs.setTabViewProvider(new SlidingTabLayout.TabViewProvider() {
            @Override
            public int getLayoutResId() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public void configureTab(View tabView, int position) {
                configured.add(position);
            }
        });
        tabs.setViewPager(pager);
        // configureTab runs once for each page, in page order.
        assertEquals("[0, 1, 2]", configured.toString());
        // The provider's layout is a TextView, and the page title is still written into it.
        assertEquals("history", ((TextView) tabs.getTabAt(2)).getText().toString());

        SlidingTabLayout other = new SlidingTabLayout(activity, null);
        // This second layout is given only a layout resource, with no provider.
        other.setTabViewLayout(android.R.layout.simple_list_item_1);
        other.setViewPager(pager);
        assertEquals("buddies", ((TextView) other.getTabAt(0)).getText().toString());
        // Unbinding with null removes the tabs, so getTabAt(0) returns null afterwards.
        other.setViewPager(null);
        assertEquals(null, other.getTabAt(0));
    }
}
