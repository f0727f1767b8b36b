/*
 * Turns a rendered frame into a JPEG at quality 70, stored in RemoteConfig.cacheDir under the
 * given file name. It then posts a ScreenshotSaveRunnable carrying that file on the activity's UI
 * thread. Failures to write the file are only printed.
 */
package live.aha.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.common.RemoteConfig;
import app.chat.gift.BaseCallHost;
import app.chat.gift.CallHostActivity;
import org.webrtc.AHAEglRenderer;

final class ScreenshotFrameListener implements AHAEglRenderer.FrameListener {
   final Activity activity;
   final String channelId;
   final String fileName;
   final boolean remote;
   final BaseCallHost.MatchChangeListener listener;

   @Override
   public void onFrame(Bitmap bitmap) {
      try {
         if (activity instanceof CallHostActivity) {
            String cid2 = ((CallHostActivity) activity).getChannelId();
            // A frame is dropped only when the host's current channel id and the id captured at
            // registration are both non-empty and differ. An empty id on either side lets the
            // frame through.
            if (TextUtils.isEmpty(cid2) == false && TextUtils.isEmpty(channelId) == false &&
                cid2.equals(channelId) == false) {
               return;
            }
         }

         File file = new File(RemoteConfig.cacheDir, fileName);
         FileOutputStream out = new FileOutputStream(file);
         bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
         out.close();
         activity.runOnUiThread(new ScreenshotSaveRunnable(this, file));
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   ScreenshotFrameListener(Activity activity, String channelId, String fileName, boolean remote,
                           BaseCallHost.MatchChangeListener listener) {
      this.activity = activity;
      this.channelId = channelId;
      this.fileName = fileName;
      this.remote = remote;
      this.listener = listener;
   }
}
