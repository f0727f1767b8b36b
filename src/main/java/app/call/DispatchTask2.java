/*
 * Runs one of three jobs chosen by kind, casting target, arg and callback to the types that job
 * needs. Kind 0 blocks a user, kind 1 launches a call room on a MatchFlipActivity, and kind 2
 * requests another user's profile. A wrong type for the chosen kind throws ClassCastException in
 * run, and any other kind does nothing.
 */
package app.call;

import android.app.Activity;
import android.content.Context;

import app.api.BlockRequest;
import app.battle.CallLauncher;
import app.recycler.ui.UpdateListener;

import api.OthersProfileRequest;
import quiz.CallEventListener;

import live.brainbattle.MatchFlipActivity;

public final class DispatchTask2 implements Runnable {
   public final Object target;
   public final Object arg;
   public final Object callback;
   public final int kind;

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            Activity act = (Activity) target;
            String blockingUserId = (String) arg;
            UpdateListener listener = (UpdateListener) callback;
            try {
               BlockRequest info = new BlockRequest(act, blockingUserId, true);
               // A result of 0 from execute counts as success, and only then does the listener
               // receive (0, null). Failures are silent and exceptions are only printed.
               if (info.execute() == 0) {
                  if (info.response.has("j")) {
                     info.response.getLong("j");
                  }
                  if (listener != null)
                     listener.onUpdate(0, null);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;
         case 1:
            act = (MatchFlipActivity) target;
            String roomUrl = (String) arg;
            CallEventListener eventListener = (CallEventListener) callback;
            // Skipped when the activity is finishing or destroyed.
            if (!(act.isFinishing() || act.isDestroyed()))
               CallLauncher.getInstance().launchCall(act, roomUrl, eventListener);
            break;
         case 2:
            Context context = (Context) target;
            String hino = (String) arg;
            listener = (UpdateListener) callback;
            OthersProfileRequest.execute(context, hino, listener);
            break;
      }
   }

   public DispatchTask2(Object target, Object arg, Object callback, int kind) {
      this.kind = kind;
      this.target = target;
      this.arg = arg;
      this.callback = callback;
   }
}
