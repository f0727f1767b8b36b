/*
 * Refreshes the effect overlays on the two frame views on the UI thread. The remote effect comes
 * from the helper's type map and the local one from the cached effect list. Each is mapped to a
 * frame according to the swap state and then applied, or that frame's background is cleared. Only
 * the sides flagged for update are touched.
 */
package live.alohanow;

import android.view.View;

import java.util.ArrayList;

import app.common.AppPreferences;
import app.core.VideoEffect;
import org.appspot.apprtc.PercentFrameLayout;
import org.json.JSONObject;

final class LayoutUpdater implements Runnable {
   public final void run() {
      try {
         LayoutUpdateCallback callback;
      
         // With a callback, an applied effect may report back through LayoutUpdateCallback, which
         // reruns this same update without one.
         if (withCallback) {
            callback = new LayoutUpdateCallback(this);
         } else {
            callback = null;
         }
         
         VideoEffect localEffect = null;
         VideoEffect remoteEffect = null;
         
         if (updateRemote) {
            // Key 1 is where setEffect stores type-1 effects.
            if (this.owner.effectsByType != null && this.owner.effectsByType.containsKey(1)) {
               remoteEffect = this.owner.effectsByType.get(1);
            }
         }
         
         if (updateLocal) {
            JSONObject jsonEffects = AppPreferences.getJsonCache(owner.activity, "live.alohanow");
            ArrayList<VideoEffect> effects = (ArrayList<VideoEffect>) VideoEffect.parseList(owner.activity, jsonEffects);
            
            // The first type-1 effect in the cached list wins; an empty list leaves no local
            // effect.
            if (effects.size() > 0) {
               for (int i = 0, size = effects.size(); i < size; i++) {
                  VideoEffect effect = effects.get(i);
                  
                  if (effect.getType() == 1) {
                     localEffect = effect;
                     break;
                  }
               }
            }
         }
         
         // retrieve two frame views
         final View leftFrameView;
         final View rightFrameView;
         final PercentFrameLayout leftParams;
         final PercentFrameLayout rightParams;
         
         // The remote effect always goes to leftFrameView and the local one to rightFrameView;
         // swapping only changes which real frame and layout each of these names holds.
         if (owner.videoSwapped) {
            leftFrameView = owner.localFrame;
            rightFrameView = owner.remoteFrame;
            leftParams = owner.localVideoLayout;
            rightParams = owner.remoteVideoLayout;
         } else {
            leftFrameView = owner.remoteFrame;
            rightFrameView = owner.localFrame;
            leftParams = owner.remoteVideoLayout;
            rightParams = owner.localVideoLayout;
         }
         
         if (remoteEffect != null) {
            // The third argument is true when that side's layout is the 25-percent-wide small
            // view.
            remoteEffect.applyToView(owner.activity, leftFrameView, leftParams.widthPercent == 25, callback);
            leftFrameView.setVisibility(View.VISIBLE);
         } else if (updateRemote) {
            leftFrameView.setBackgroundDrawable(null);
         }
         
         if (localEffect != null) {
            localEffect.applyToView(owner.activity, rightFrameView, rightParams.widthPercent == 25, callback);
            rightFrameView.setVisibility(View.VISIBLE);
         } else if (updateLocal) {
            rightFrameView.setBackgroundDrawable(null);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
	
	final VideoChatViewHelper owner;
	final boolean withCallback;
	final boolean updateLocal;
	final boolean updateRemote;
	
	LayoutUpdater(VideoChatViewHelper owner, boolean withCallback, boolean updateLocal, boolean updateRemote) {
	   this.owner = owner;
	   this.withCallback = withCallback;
	   this.updateLocal = updateLocal;
	   this.updateRemote = updateRemote;
	}
}
