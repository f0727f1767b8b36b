/*
 * Reacts to update type 0 from an applied effect by posting an EffectApplier to the UI thread to
 * reapply it; other types are ignored.
 */
package live.alohanow;

import app.core.VideoEffect;
import app.recycler.ui.UpdateListener;

final class EffectListener implements UpdateListener {
   public final void onUpdate(int type, Object value) {
      if (type == 0) {
         owner.activity.runOnUiThread(new EffectApplier(this));
      }
   }
   
   final VideoChatViewHelper owner;
   final VideoEffect effect;
	
	EffectListener(VideoChatViewHelper owner, VideoEffect effect) {
	   this.owner = owner;
	   this.effect = effect;
	}
}
