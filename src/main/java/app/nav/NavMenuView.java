/*
 * Menu item view whose k() and l() overrides hand the base class the bottom-navigation margin
 * dimension and item layout resource ids.
 */
package app.nav;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class NavMenuView extends com.google.android.material.navigation.a_2 { //bottom navigation item view
	public NavMenuView(Context context) {
		super(context);
	}

	@Override
	protected final int k() {
		return R.dimen.design_bottom_navigation_margin;
	}

	@Override
	protected final int l() {
		return R.layout.design_bottom_navigation_item;
	}
}
