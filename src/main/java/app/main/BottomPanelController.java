/*
 * Sets up a sliding bottom panel that holds a tabbed ViewPager of three history lists, and offsets
 * the layout for a transparent status bar. As the panel slides, the status bar fades toward the
 * primary color. Back presses, page swipes, panel collapse and edit-menu actions all reach the
 * current page's HistoryFragment adapter through getCurrentEditor, mostly to leave selection mode.
 * The more menu is created lazily by showEditLayout(true, ...), so that call must come before
 * showMoreMenu.
 */
package app.main;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renlevik.plugin.moxi.R;
import com.sothree.slidinguppanel.ScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import common.customview.SlidingTabLayout;

import java.util.List;

import app.filters.AppUtils;

public final class BottomPanelController {

	/**
	 * These indices match pager positions, and PanelScrollListener compares them to
	 * HistoryFragment.getHistoryType().
	 */
	private static final int TAB_BUDDY_LIST = 0;
	private static final int TAB_BLOCK_LIST = 1;
	private static final int TAB_MATCH_HISTORY = 2;

	private final AppCompatActivity activity;
	private final SlidingUpPanelLayout slidingPanel;
	private final ViewPager pager;
	private final HistoryPagerAdapter historyAdapter;
	/**
	 * Stays null until showEditLayout shows the edit bar for the first time; showMoreMenu
	 * dereferences it directly.
	 */
	private PopupMenu moreMenu;

	public BottomPanelController(AppCompatActivity activity) {
		this.activity = activity;

		// With the status bar transparent, content would draw beneath it. The container is
		// therefore pushed down by the status bar height, a placeholder view is sized to that
		// height, and the cover is padded by it.
		AppUtils.setTransparentStatusBar(activity);
		View bottomContainer = activity.findViewById(R.id.main_bottom_container);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomContainer.getLayoutParams();
		int statusBarHeight = AppUtils.getStatusBarHeight(activity);
		params.topMargin = statusBarHeight;
		bottomContainer.setLayoutParams(params);
		View fakeStatusBar = activity.findViewById(android.R.id.button3);
		ViewGroup.LayoutParams lp = fakeStatusBar.getLayoutParams();
		lp.height = statusBarHeight;
		fakeStatusBar.setLayoutParams(lp);
		View v = activity.findViewById(R.id.cover);
		v.setPadding(0, statusBarHeight, 0, 0);

		SlidingTabLayout slidingTab = activity.findViewById(R.id.sliding_tabs);
		slidingTab.setTabViewProvider(new TabItemProvider());
		slidingTab.setSelectedIndicatorColors(0xFF80C565, 0xFF24B9B6, 0xFFE85670);

		pager = activity.findViewById(R.id.viewpager);
		historyAdapter = new HistoryPagerAdapter(activity.getSupportFragmentManager());
		pager.setAdapter(historyAdapter);
		slidingTab.setViewPager(pager);

		slidingPanel = activity.findViewById(R.id.sliding_layout);
		// The pager is only the starting point; PanelScrollListener below resolves which list
		// inside it actually scrolls.
		slidingPanel.setScrollableView(pager);
		slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			final int primaryColor = ContextCompat.getColor(activity, R.color.colorPrimary);

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// slideOffset runs from 0 to 1 and is mapped to an alpha of 0 to 255. Because <<
				// and & bind tighter than |, the alpha replaces the top byte of the primary color.
				// For example, an offset of 0.5 rounds to 128, giving 0x80 over the primary RGB.
				int alpha = Math.round(slideOffset * 0xFF);
				int colorFinal = alpha << 24 | primaryColor & 0x00FFFFFF;
				AppUtils.setStatusBarColor2(activity, colorFinal);
			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
				// Tabs animate their page change only while the panel is fully open.
				slidingTab.setSmoothScroll(newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED));
				if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
					AppUtils.setStatusBarColor2(activity, primaryColor);
				}
				else if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
					// When collapsed, the status bar goes fully transparent and the current list
					// leaves selection mode.
					AppUtils.setStatusBarColor2(activity, 0);
					canCollapseFragment(BottomPanelController.this);
				}
			}
		});
		slidingPanel.setScrollableViewHelper(new PanelScrollListener(activity));
		slidingTab.setTabClickListener(new PanelTabListener(slidingPanel, 2));
		slidingTab.setPageChangeListener(new ViewPager.OnPageChangeListener() {

			// ViewPager.SCROLL_STATE_IDLE
			int lastState = 0;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Selection mode is exited only when a swipe starts from rest. Dragging that
				// resumes from SETTLING does not trigger it.
				if (lastState == 0 && state == ViewPager.SCROLL_STATE_DRAGGING) {
					canCollapseFragment(BottomPanelController.this);
				}
				lastState = state;
			}

			@Override
			public void onPageSelected(int position) {

			}
		});

	}

	/**
	 * Positions other than the three tab indices keep whatever icon the tab layout defines.
	 */
	private static final class TabItemProvider implements SlidingTabLayout.TabViewProvider {

		@Override
		public int getLayoutResId() {
			return R.layout.main_tab_item;
		}

		@Override
		public void configureTab(View tabView, int position) {
			ImageView icon = tabView.findViewById(android.R.id.icon);
			switch (position) {
				case TAB_BUDDY_LIST:
					icon.setImageResource(R.drawable.img_history_aha);
					break;
				case TAB_BLOCK_LIST:
					icon.setImageResource(R.drawable.img_history_aloha);
					break;
				case TAB_MATCH_HISTORY:
					icon.setImageResource(R.drawable.img_history_10s);
					break;
			}
		}
	}

	/**
	 * Reports to the panel how far the visible list is scrolled; 0 means the list is at its edge,
	 * so the panel may take over the drag.
	 */
	private static final class PanelScrollListener extends ScrollableViewHelper {

		final AppCompatActivity activity;

		PanelScrollListener(AppCompatActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getScrollableViewScrollPosition(View scroll, boolean checkV) {
			View child = scroll;
			// When given the pager, the code looks among the attached fragments for the
			// HistoryFragment whose type equals the current page and uses its list view. If none
			// matches, or its view is null, the pager itself is measured.
			if (scroll instanceof ViewPager) {
				List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
				for (Fragment fragment : fragmentList) {
					if (fragment instanceof HistoryPagerAdapter.HistoryFragment) {
						if (((HistoryPagerAdapter.HistoryFragment) fragment).getHistoryType() ==
							((ViewPager) scroll).getCurrentItem() &&
							fragment.getView() != null) {
							child = fragment.getView().findViewById(android.R.id.list);
							break;
						}
					}
				}
			}

			if (child instanceof RecyclerView) {
				RecyclerView rv = (RecyclerView) child;
				// An empty RecyclerView, with no child views, skips this block and falls through
				// to the default measure at the end.
				if (rv.getChildCount() > 0) {
					if (rv.getAdapter() == null) {
						return 0;
					}
					RecyclerView.LayoutManager LayoutManager = rv.getLayoutManager();
					if (checkV) {
						if (LayoutManager instanceof LinearLayoutManager) {
							int pos = ((LinearLayoutManager) LayoutManager).findFirstCompletelyVisibleItemPosition();
							// If no item is fully visible, for example because one row is taller
							// than the list, 1 is returned so the list counts as not at its edge.
							if (pos == -1) {
								return 1;
							}
							else {
								return pos;
							}
						}
					}
					else {
						if (LayoutManager instanceof LinearLayoutManager) {
							int pos = ((LinearLayoutManager) LayoutManager).findLastCompletelyVisibleItemPosition();
							if (pos == -1) {
								return 1;
							}
							else {
								// Counts the items below the last fully visible one. For example,
								// with 20 items and index 15 last fully visible, 20 - 15 - 1 = 4;
								// if index 19 is last fully visible, the result is 0, meaning the
								// bottom is reached.
								return (rv.getAdapter().getItemCount() - pos) - 1;
							}
						}
					}
				}
			}
			else {
				// For any other container, the first direct RecyclerView child is measured
				// instead; without one, the container itself is passed to the default measure.
				if (child instanceof ViewGroup) {
					ViewGroup vg = (ViewGroup) child;
					for (int i = 0; i < vg.getChildCount(); i++) {
						View v = vg.getChildAt(i);
						if (v instanceof RecyclerView) {
							return super.getScrollableViewScrollPosition(v, checkV);
						}
					}
				}
			}

			return super.getScrollableViewScrollPosition(child, checkV);
		}
	}

	/**
	 * Returns true only when the panel was expanded. An active selection is cleared first, and the
	 * panel collapses only if nothing was cleared. An exception counts as not handled, so the
	 * panel still collapses.
	 */
	public boolean onBackPressed() {
		if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			boolean handled = false;
			try {
				HistoryPagerAdapter.HistoryAdapter adapter = getCurrentEditor();
				if (adapter != null) {
					handled = adapter.exitSelection();
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!handled) {
				slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns whatever exitSelection reports, or false when there is no current adapter or the
	 * call throws; the callers in this file ignore the result.
	 */
	static boolean canCollapseFragment(BottomPanelController controller) {
		try {
			HistoryPagerAdapter.HistoryAdapter adapter = controller.getCurrentEditor();
			if (adapter != null) {
				return adapter.exitSelection();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null when the page's fragment is not a HistoryFragment.
	 */
	private HistoryPagerAdapter.HistoryAdapter getCurrentEditor() {
		int current = pager.getCurrentItem();
		// yields the fragment already attached for the current page
		Fragment currentFragment = (Fragment) historyAdapter.instantiateItem(pager, current);
		if (currentFragment instanceof HistoryPagerAdapter.HistoryFragment) {
			return ((HistoryPagerAdapter.HistoryFragment) currentFragment).getAdapter();
		}

		return null;
	}

	/**
	 * Only the remove-selected and select-all items are acted on; other ids, or a missing adapter,
	 * do nothing.
	 */
	public static void onMenuItemSelected(BottomPanelController controller, MenuItem item) {
		int id = item.getItemId();
		HistoryPagerAdapter.HistoryAdapter adapter = controller.getCurrentEditor();
		if (id == R.id.menu_remove_selected) {
			if (adapter != null) {
				adapter.deleteSelected();
			}
		}
		else if (id == R.id.menu_select_all) {
			if (adapter != null) {
				adapter.selectAll();
			}
		}
	}

	public static void showMoreMenu(BottomPanelController controller) {
		// A new listener is attached on every call before the popup shows.
		controller.moreMenu.setOnMenuItemClickListener(new com.renlevik.plugin.moxi.EditMenuItemListener(controller));
		controller.moreMenu.show();
	}

	/**
	 * Calling with false requires an earlier call with true, since the edit bar is only found
	 * after it has been inflated from the stub. Tab indices outside 0 to 2 get the points icon.
	 */
	public void showEditLayout(boolean showEdit, int tabIndex) {
		View actionBarSelection = activity.findViewById(R.id.layout_edit);
		if (showEdit) {
			int dividerColor = ContextCompat.getColor(activity, R.color.half_black);
			int actionIcon;
			switch (tabIndex) {
				case TAB_BUDDY_LIST:
					actionIcon = R.drawable.img_history_aha;
					break;
				case TAB_BLOCK_LIST:
					actionIcon = R.drawable.img_history_aloha;
					break;
				case TAB_MATCH_HISTORY:
					actionIcon = R.drawable.img_history_10s;
					break;
				default:
					actionIcon = R.drawable.img_points;
			}

			if (actionBarSelection == null) {
				ViewStub stub = activity.findViewById(R.id.stub_edit_history);
				actionBarSelection = stub.inflate();
			}

			View bt_edit_more = actionBarSelection.findViewById(R.id.bt_edit_more);
			// The popup is built once and anchored to the more button of the first inflated edit
			// bar; later calls reuse it.
			if (moreMenu == null) {
				moreMenu = new PopupMenu(activity, bt_edit_more);
				moreMenu.getMenuInflater().inflate(R.menu.menu_edit_more, moreMenu.getMenu());
			}
			bt_edit_more.setOnClickListener(new ActionClickListener(this, 0));

			actionBarSelection.findViewById(R.id.iv_divider).setBackgroundColor(dividerColor);
			actionBarSelection.findViewById(R.id.iv_edit).setBackgroundResource(actionIcon);
			TextView tv = actionBarSelection.findViewById(R.id.tv_edit_title);
			// The title is the same history string whichever tab is active.
			tv.setText(R.string.history);

			actionBarSelection.setVisibility(View.VISIBLE);
			Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
			actionBarSelection.startAnimation(fadeIn);
		}
		else {
			actionBarSelection.setVisibility(View.GONE);
			Animation fadeOut = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
			actionBarSelection.startAnimation(fadeOut);
		}
	}

	public void expandPanel(){
		try {
			// Sets the primary color straight away rather than waiting for the slide callback to
			// reach it; failures are only logged.
			AppUtils.setStatusBarColor2(activity, ContextCompat.getColor(activity, R.color.colorPrimary));
			slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
