/*
 * Reapplies the listener's effect to the owner's local frame, passing no listener so it does not
 * report back; exceptions are only logged.
 */
package live.alohanow;

final class EffectApplier implements Runnable {
   public final void run() {
      try {
         listener.effect.applyToView(listener.owner.activity, listener.owner.localFrame, listener.owner.callType == 0, null);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   final EffectListener listener;
	
	EffectApplier(EffectListener listener) {
	   this.listener = listener;
	}
}
