/*
 * Reacts to an effect update: only result code 0 posts an EffectUpdateRunnable to the owner
 * activity's UI thread, and any other code is ignored.
 */
package live.aha.chat;

import app.core.VideoEffect;
import app.recycler.ui.UpdateListener;

final class EffectUpdateListener implements UpdateListener {
   final VideoChatViewHelper owner;
   final VideoEffect effect;

   EffectUpdateListener(VideoChatViewHelper owner, VideoEffect effect) {
      this.owner = owner;
      this.effect = effect;
   }

   @Override
   public void onUpdate(int code, Object ext) {
      if (code != 0) {
         return;
      }

      owner.activity.runOnUiThread(new EffectUpdateRunnable(this));
   }
}
