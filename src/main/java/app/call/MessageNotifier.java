/*
 * Decides, on a Handler message, whether a new-message notification may be shown for the stored
 * buddy. The handler keeps only a weak reference, so a queued message does not keep the notifier
 * alive.
 */
package app.call;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;

import app.common.AppPreferences;
import app.model.Buddy;

public final class MessageNotifier {

   private final Handler handler = new WeakHandler(this);

   private String hino;
   private Buddy buddy;
   private long delayMs;
   private final Context context;

   public MessageNotifier(Context context) {
      this.context = context;
      context.getContentResolver();
   }

   static final class WeakHandler extends Handler {
      private final WeakReference<MessageNotifier> ref;

      public WeakHandler(MessageNotifier notifier) {
         this.ref = new WeakReference<MessageNotifier>(notifier);
      }

      @Override
      public final void handleMessage(Message msg) {
         MessageNotifier notifier = ref.get();
         if (notifier != null) {
            switch (msg.what) {
               // Only message code 0x3e7 acts, and only when a buddy has been stored.
               case 0x3e7:
                  if (notifier.buddy != null)
                     notifyIfEnabled(notifier, notifier.buddy, notifier.hino,
                        notifier.delayMs);
                  break;

               default:
                  break;
            }
         }
      }
   }

   static void notifyIfEnabled(MessageNotifier notifier, Buddy buddy,
                               String hino, long bindId) {
      boolean canNotify = false;

      // The "nTf" preference defaults to true when unset. If reading it throws, canNotify stays
      // false and nothing further runs.
      try {
         canNotify = PreferenceManager.getDefaultSharedPreferences(
            notifier.context).getBoolean("nTf",
            true);
      } catch (Exception e) {
      }
      if (!canNotify)
         return;

      AppPreferences.isNotificationEnabled(
         notifier.context, buddy.handle);
   }
}
