package live.alohanow;

import java.io.File;

/**
 * Hands the saved snapshot path to the panel on the UI thread, choosing the remote or local
 * handler. The callback must be a MatchStateListener or the cast throws.
 */
final class SnapshotNotifier implements Runnable {
   public final void run() {
      if (saver.remote) {
         VideoChatViewHelper.SnapshotCallback callback = saver.callback;
         String absolutePath = file.getAbsolutePath();
         MatchStateListener panelCallback = (MatchStateListener) callback;
         panelCallback.panel.activity.runOnUiThread(new PeerJoinedRunnable(panelCallback, absolutePath));
      } else {
         VideoChatViewHelper.SnapshotCallback callback = saver.callback;
         String absolutePath = file.getAbsolutePath();
         MatchStateListener panelCallback = (MatchStateListener) callback;
         panelCallback.panel.activity.runOnUiThread(new PeerLeftRunnable(panelCallback, absolutePath));
      }
   }
   
   final SnapshotSaver saver;
   final File file;
	
	SnapshotNotifier(SnapshotSaver saver, File file) {
	   this.saver = saver;
	   this.file = file;
	}
}
