/*
 * Shows one tab per ViewPager page in a horizontal strip, keeps the strip scrolled in step with
 * the pager and selects a page when its tab is clicked. setViewPager builds the tabs into the
 * inner TabStrip and registers a PageChangeListener. That listener updates the strip, scrolls this
 * view and then passes each event on to any listener set with setPageChangeListener. The tab
 * provider and tab layout are read only while building, so set them before setViewPager; the click
 * and page listeners are read when events arrive.
 */
package common.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends HorizontalScrollView {

   /**
    * The only child of this scroll view; tabs are added in page order, so child index equals page
    * index.
    */
   private final TabStrip tabStrip;

   private ViewPager viewPager;
   private ViewPager.OnPageChangeListener pageChangeListener;
   private View.OnClickListener tabClickListener = null;

   private TabViewProvider tabViewProvider = null;
   private int tabViewLayoutId = 0;
   private boolean smoothScroll = false;

   public static final int TAB_DEFAULT_STYLE = 0;

   public SlidingTabLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      // Disable the Scroll Bar
      setHorizontalScrollBarEnabled(false);
      // Make sure that the Tab Strips fills this View
      setFillViewport(true);

      // Match-parent width together with fill-viewport stretches the strip to at least the width
      // of this view.
      tabStrip = new TabStrip(context);
      addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
   }

   private void scrollToTab(int tabIndex, int positionOffset) {
      final int tabStripChildCount = tabStrip.getChildCount();
      // Indexes outside the built tabs are ignored, which also covers a pager with more pages than
      // tabs.
      if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
         return;
      }
      final View selectedChild = tabStrip.getChildAt(tabIndex);
      if (selectedChild != null) {
         // Scrolls so the tab's left edge plus the offset sits at the left of this view; a tab at
         // 200 px with offset 50 scrolls to 250.
         int x = selectedChild.getLeft() + positionOffset;
         scrollTo(x, 0);
      }
   }

   protected final TextView createDefaultTabView(Context context) {
      TextView textView = new TextView(context);
      textView.setGravity(Gravity.CENTER);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      textView.setTypeface(Typeface.DEFAULT_BOLD);
      // 12 dp of padding on every side, converted by density: 36 px at density 3.
      final int padding = (int) (12 * getResources().getDisplayMetrics().density);
      textView.setPadding(padding, padding, padding, padding);
      return textView;
   }

   public final void setViewPager(ViewPager viewPager) {
      // Old tabs are removed first so repeated calls don't stack tabs, but a new page listener is
      // added on each call and none is removed here. A non-null pager must already have its
      // adapter, since its count is read next.
      tabStrip.removeAllViews();

      this.viewPager = viewPager;
      if (viewPager != null) {
         viewPager.addOnPageChangeListener(new PageChangeListener());
   final PagerAdapter adapter = this.viewPager.getAdapter();
         // This local shadows the field of the same name: tabs get the internal listener, which
         // selects the page and then calls the field's listener.
         final View.OnClickListener tabClickListener = new ItemClickListener();
         if (tabViewProvider != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
               // Inflating against the strip without attaching gives the view the strip's layout
               // params, which the weight of 1 below needs so that provider tabs share the width
               // equally. The title is set only if the view is a TextView, and this happens before
               // the provider configures the tab.
               View tabView = LayoutInflater.from(getContext()).inflate(tabViewProvider.getLayoutResId(), tabStrip, false);
               if (tabView == null) {
                  tabView = createDefaultTabView(getContext());
               }
               if (TextView.class.isInstance(tabView)) {
                  TextView tv = (TextView) tabView;
                  tv.setText(adapter.getPageTitle(i));
               }
               tabViewProvider.configureTab(tabView, i);
               tabView.setOnClickListener(tabClickListener);
               ((LinearLayout.LayoutParams) tabView.getLayoutParams()).weight = 1;
               tabStrip.addView(tabView);
            }
         } else {
            // Without a provider each tab is the set layout, or a plain text view, titled by the
            // adapter.
            for (int i = 0; i < adapter.getCount(); i++) {
               View tabView = tabViewLayoutId != 0 ? LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false) : createDefaultTabView(getContext());
               if (tabView instanceof TextView) {
                  ((TextView) tabView).setText(adapter.getPageTitle(i));
               }
               tabView.setOnClickListener(tabClickListener);
               tabStrip.addView(tabView);
            }
         }
      }
   }

   @Override
   protected final void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (viewPager != null) {
         // Once attached, the strip jumps to the pager's current tab so that a preselected page is
         // visible.
         scrollToTab(viewPager.getCurrentItem(), 0);
      }
   }

   public final View getTabAt(int index) {
      // Returns null for an index outside the built tabs.
      return tabStrip.getChildAt(index);
   }

   public final void setTabViewProvider(TabViewProvider tabViewProvider) {
      this.tabViewProvider = tabViewProvider;
   }

   public final void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
      this.pageChangeListener = listener;
   }

   public final void setTabClickListener(View.OnClickListener listener) {
      this.tabClickListener = listener;
   }

   public final void setTabViewLayout(int layoutResId) {
      this.tabViewLayoutId = layoutResId;
   }

   public final void setSelectedIndicatorColors(int... colors) {
      tabStrip.setSelectedIndicatorColors(colors);
   }

   public final void setSmoothScroll(boolean smooth) {
      this.smoothScroll = smooth;
   }

   // 页面改变监听器
   private final class PageChangeListener implements ViewPager.OnPageChangeListener {
      /**
       * Starts at 0, which is ViewPager.SCROLL_STATE_IDLE.
       */
      private int  scrollState;

      @Override
      public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         final int tabStripChildCount = tabStrip.getChildCount();
         if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
            return;
         }

         tabStrip.onViewPagerPageChanged(position, positionOffset);

         View child = tabStrip.getChildAt(position);
         // The extra offset is the swiped fraction of the current tab's width; halfway across a
         // 120 px tab adds 60.
         final int extraOffset = (child != null) ? (int) (positionOffset * child.getWidth()) : 0;
         scrollToTab(position, extraOffset);

         if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
         }
      }

      @Override
      public final void onPageScrollStateChanged(int state) {
         scrollState = state;
         if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
         }
      }

      @Override
      public final void onPageSelected(int position) {
         // During dragging or settling onPageScrolled already moves the strip, so a selection
         // snaps the strip only when no scroll is in progress.
         if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            tabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0);
         }
         if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
         }
      }
   }

   // Tab视图提供者接口
   public interface TabViewProvider {
      /**
       * The layout resource inflated for each tab.
       */
      int getLayoutResId();
      /**
       * Called after the title is set, with the page index the tab stands for.
       */
      void configureTab(View tabView, int position);
   }

   // Tab点击监听器
   private final class ItemClickListener implements View.OnClickListener {
      @Override
      public final void onClick(View view) {
         // The clicked view's position among the strip's children is its page; a view not found
         // there changes no page, but the outer listener is still called.
         for (int i = 0; i < tabStrip.getChildCount(); i++) {
            if (view == tabStrip.getChildAt(i)) {
               viewPager.setCurrentItem(i, smoothScroll);
               break;
            }
         }
         if (tabClickListener != null) {
            tabClickListener.onClick(view);
         }
      }
   }
}
