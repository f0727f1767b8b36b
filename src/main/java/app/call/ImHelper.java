/*
 * Gives lazy singleton access and looks up cached contacts by code.
 */
package app.call;

import android.content.Context;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import app.model.Buddy;
import util.AppUtils;
import live.aha.chat.TrackingInstant;

public final class ImHelper {
   public static ImHelper instance;

   public static ImHelper getInstance() {
      // Created on first use. The constructor also assigns instance.
      if (instance == null)
         instance = new ImHelper();
      return instance;
   }

   protected ImHelper() {
      Collections.newSetFromMap(new ConcurrentHashMap<>());
      new ConcurrentHashMap<>();
      instance = this;
   }

   /**
    * Delegates to TrackingInstant's cache. Any exception is logged and returned as null, so
    * callers cannot tell a missing entry from a failure.
    */
   public static Buddy getBuddy(Context ctx, String hiCode) {
      try {
         return TrackingInstant.getCachedEntry(ctx, hiCode);
      } catch (Exception e) {
         AppUtils.logErrorMessage("IMWrap", "ERROR in getBuddyByHiNo", e);
         return null;
      }
   }
}
