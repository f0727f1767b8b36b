/*
 * On any update, reruns the updater's frame refresh with the callback flag off, so the repeat pass
 * cannot trigger another one.
 */
package live.alohanow;

import app.recycler.ui.UpdateListener;

final class LayoutUpdateCallback implements UpdateListener {
   public final void onUpdate(int type, Object value) {
      try {
         updater.owner.updateVideoViews(updater.updateLocal, updater.updateRemote, false);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   final LayoutUpdater updater;
	
	LayoutUpdateCallback(LayoutUpdater updater) {
	   this.updater = updater;
	}
}
