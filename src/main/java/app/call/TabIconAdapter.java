/*
 * Supplies the tab layout for the call screen's effect tabs and sets each tab's icon by position.
 */
package app.call;

import android.view.View;
import android.widget.ImageView;

import com.renlevik.plugin.moxi.R;

import common.customview.SlidingTabLayout;

final class TabIconAdapter implements SlidingTabLayout.TabViewProvider {
   @Override
   public final int getLayoutResId() {
      return R.layout.fragment_main_tab_img_view_for_call;
   }

   @Override
   public final void configureTab(View tab, int position) {
      ImageView view = (ImageView) tab.findViewById(R.id.tab_iv);
      // Makes the icon focusable, including in touch mode.
      view.setFocusableInTouchMode(true);
      view.setFocusable(true);
      // Positions 0, 1 and 2 show the filter, frame and animation icons. Any other position keeps
      // whatever image the layout defines.
      switch (position) {
         case 0:
            view.setImageResource(R.drawable.tab_effect_filter);
            break;
         case 1:
            view.setImageResource(R.drawable.tab_effect_frame);
            break;
         case 2:
            view.setImageResource(R.drawable.tab_effect_anim);
            break;
      }
   }
}
