/*
 * Reapplies the listener's effect to the helper's local frame, passing whether callRole is 0, and
 * only prints any exception that applyToView throws.
 */
package live.aha.chat;

final class EffectUpdateRunnable implements Runnable {
   final EffectUpdateListener listener;

   @Override
   public void run() {
      try {
         listener.effect.applyToView(listener.owner.activity, listener.owner.localFrame, listener.owner.callRole == 0, null);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   EffectUpdateRunnable(EffectUpdateListener listener) {
      this.listener = listener;
   }
}
