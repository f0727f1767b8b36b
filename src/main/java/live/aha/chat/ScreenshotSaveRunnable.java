/*
 * Passes a saved snapshot's absolute path to the bridge, on the chat activity's UI thread. Remote
 * snapshots go to FirstFileTask and local ones to SecondFileTask. The owner's listener is cast to
 * MatchFlipBridge, so only that type may be passed in.
 */
package live.aha.chat;

import java.io.File;

import app.chat.gift.BaseCallHost;

final class ScreenshotSaveRunnable implements Runnable {
   final ScreenshotFrameListener owner;
   final File file;

   @Override
   public void run() {
      if (owner.remote) {
         BaseCallHost.MatchChangeListener listener = owner.listener;
         String filePath = file.getAbsolutePath();
         MatchFlipBridge bridge = (MatchFlipBridge) listener;
         bridge.chat.activity.runOnUiThread(
             new FirstFileTask(bridge,
                               filePath)
         );
      } else {
         BaseCallHost.MatchChangeListener listener = owner.listener;
         String filePath = file.getAbsolutePath();
         MatchFlipBridge bridge = (MatchFlipBridge) listener;
         bridge.chat.activity.runOnUiThread(
             new SecondFileTask(bridge,
                                filePath)
         );
      }
   }

   ScreenshotSaveRunnable(ScreenshotFrameListener owner, File file) {
      this.owner = owner;
      this.file = file;
   }
}
