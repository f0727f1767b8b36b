/*
 * Lays out menu item views in one row. onMeasure fills itemWidths with a width per child,
 * favouring the child at index l() when the shifting test and expandActive both hold and splitting
 * evenly otherwise, then measures each visible child at exactly that width and sizes itself to
 * their sum. onLayout then places visible children side by side at their measured widths, mirrored
 * in RTL.
 */
package app.nav;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.google.android.material.navigation.a_2;
import com.google.android.material.navigation.d_2;
import com.renlevik.plugin.moxi.R;

public final class NavItemsView extends d_2 { //bottom navigation menu view
	private final int itemMaxWidth, itemMinWidth, activeItemMaxWidth, activeItemMinWidth;
	private int[] itemWidths;
	private boolean expandActive;

	public NavItemsView(Context context) {
		super(context);
		var params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		setLayoutParams(params);

		var resources = getResources();
		itemMaxWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
		itemMinWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
		activeItemMaxWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_max_width);
		activeItemMinWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_min_width);

		// onMeasure writes one slot per child index, so there must be at most five children.
		itemWidths = new int[5];
	}

	@Override @SuppressWarnings("DuplicatedCode")
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = getChildCount(),
			width = right - left,
			height = bottom - top,
			used = 0,
			i;

		View child;
		// Gone children are skipped and take no space.
		for (i = 0; i < count; i++) {
			child = getChildAt(i);
			if (child.getVisibility() == View.GONE) continue;

			// In RTL, used counts from the right edge: with width 300, a first child 100 wide
			// spans 200 to 300.
			if (ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL)
				child.layout(width - used - child.getMeasuredWidth(), 0, width - used, height);
			else
				child.layout(used, 0, used + child.getMeasuredWidth(), height);
			used += child.getMeasuredWidth();
		}
	}

	@Override
	protected final void onMeasure(int widthSpec, int heightSpec) {
		var menu = j();

		int width = View.MeasureSpec.getSize(widthSpec),
			visibleCount = menu.r().size(),
			count = getChildCount(),
			height = View.MeasureSpec.getSize(heightSpec),
			activeItemWidth, inactiveItemWidth,
			childHeightSpec, activeItemMinWidth_, availableWidth, i;

		childHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		View child;
		if (m(i(), visibleCount) && expandActive) { //isShifting
			child = getChildAt(l());
			activeItemMinWidth_ = activeItemMinWidth;

			if (child.getVisibility() != View.GONE) {
				child.measure(View.MeasureSpec.makeMeasureSpec(activeItemMaxWidth, View.MeasureSpec.AT_MOST),
					childHeightSpec);

				// Measured under activeItemMaxWidth first so its natural width can raise the
				// active minimum.
				activeItemMinWidth_ = Math.max(activeItemMinWidth_, child.getMeasuredWidth());
			}

			// number of items sharing the width left by the active one
			if (child.getVisibility() != View.GONE)
				availableWidth = visibleCount - 1;
			else
				availableWidth = visibleCount;

			// Example: width 401, three items, itemMinWidth 80, both max widths 168, active
			// measured 150: active = min(401 - 160, 150) = 150, inactive = min(251 / 2, 168) =
			// 125, leftover 1, so the first visible child gets one extra pixel.
			activeItemWidth = Math.min(width - itemMinWidth * availableWidth,
				Math.min(activeItemMinWidth_, activeItemMaxWidth));
			// The divisor falls back to 1 when no other item shares the width.
			inactiveItemWidth = Math.min((width - activeItemWidth) / (availableWidth == 0 ? 1 : availableWidth), itemMaxWidth);

			// leftover pixels, handed out one per item
			availableWidth = width - activeItemWidth - availableWidth * inactiveItemWidth;
			for (i = 0; i < count; i++) {
				if (getChildAt(i).getVisibility() != View.GONE) {
					itemWidths[i] = (i == l() ? activeItemWidth : inactiveItemWidth);

					if (availableWidth > 0) {
						itemWidths[i] += 1;
						availableWidth -= 1;
					}
				} else
					itemWidths[i] = 0;
			}
		} else {
			// Example: width 302 over visibleCount 3 gives 100 each, capped by activeItemMaxWidth;
			// activeItemWidth then holds the 2 leftover pixels, so the first two visible children
			// get 101.
			availableWidth = Math.min(width / (visibleCount == 0 ? 1 : visibleCount), activeItemMaxWidth);

			activeItemWidth = width - visibleCount * availableWidth;
			for (i = 0; i < count; i++) {
				if (getChildAt(i).getVisibility() != View.GONE) {
					itemWidths[i] = availableWidth;

					if (activeItemWidth > 0) {
						itemWidths[i]++;
						activeItemWidth--;
					}
				} else
					itemWidths[i] = 0;
			}
		}

		int used = 0;
		for (i = 0; i < count; i++) {
			child = getChildAt(i);
			if (child.getVisibility() == View.GONE) continue;

			child.measure(View.MeasureSpec.makeMeasureSpec(itemWidths[i], View.MeasureSpec.EXACTLY),
				childHeightSpec);
			// Records the exact width in the child's layout params.
			child.getLayoutParams().width = child.getMeasuredWidth();
			used += child.getMeasuredWidth();
		}

		// Width is the sum of child widths, not the width offered, so the view wraps its items;
		// height follows heightSpec.
		setMeasuredDimension(View.resolveSizeAndState(used, View.MeasureSpec.makeMeasureSpec(used, View.MeasureSpec.EXACTLY), 0),
			View.resolveSizeAndState(height, heightSpec, 0));
	}

	public final boolean getExpandActive() {
		return expandActive;
	}

	public final void setExpandActive(boolean value) {
		expandActive = value;
	}

	@Override
	protected final a_2 g(Context context) {
		return new NavMenuView(context);
	}
}
