/*
 * Receives one rendered frame and writes it as a JPEG into the shared cache directory under the
 * given name, then posts a SnapshotNotifier to the UI thread to hand the saved path on.
 */
package live.alohanow;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.common.RemoteConfig;
import org.webrtc.AHAEglRenderer;

final class SnapshotSaver implements AHAEglRenderer.FrameListener {
   public final void onFrame(final Bitmap bmp) {
      try {
         File file = new File(RemoteConfig.cacheDir, fileName);
         FileOutputStream fos = new FileOutputStream(file);
         // Quality 70; the names from captureSnapshots end in uptime millis, so successive
         // snapshots get separate files.
         bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
         fos.close();
         // The notifier is posted only after the stream is closed; a write failure is logged and
         // nothing is sent.
         activity.runOnUiThread(new SnapshotNotifier(this, file));
      } catch (FileNotFoundException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }
   
   final String fileName;
   final Activity activity;
   final boolean remote;
   final VideoChatViewHelper.SnapshotCallback callback;
	
	SnapshotSaver(String fileName, Activity activity, boolean remote, VideoChatViewHelper.SnapshotCallback callback) {
	   this.fileName = fileName;
	   this.activity = activity;
	   this.remote = remote;
	   this.callback = callback;
	}
}
