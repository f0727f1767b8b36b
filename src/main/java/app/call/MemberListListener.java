/*
 * Fills the member-list tab's adapter with the list it receives, using the given video effect,
 * when the update succeeds with result 0. Other results are ignored.
 */
package app.call;

import java.util.List;

import app.core.VideoEffect;
import app.recycler.ui.UpdateListener;

final class MemberListListener implements UpdateListener {
   MemberListListener(FilterPanel.MemberListTab outer, VideoEffect effect) {
      this.outer = outer;
      this.effect = effect;
   }

   final FilterPanel.MemberListTab outer;
   final VideoEffect effect;

   @Override
   public final void onUpdate(int result, Object data) {
      switch (result) {
         case 0:
            List list = (List) data;
            outer.adapter.setItems(effect, list);
            break;
      }
   }
}
