/*
 * Saves one rendered video frame as a snapshot file. Each onFrame call writes the bitmap as a JPEG
 * at quality 70 into RemoteConfig.cacheDir under the given file name, then posts a
 * SnapshotSavedTask to the UI thread so the saved path reaches the call listener. A frame is
 * skipped when the activity's current channel id and the id captured at registration are both
 * non-empty and differ.
 */
package live.brainbattle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.common.RemoteConfig;
import app.call2.BattleHost;
import app.call2.BaseChatFragment;

import org.webrtc.AHAEglRenderer;

final class SnapshotFrameListener implements AHAEglRenderer.FrameListener {
    final String fileName;
    final boolean remote;
    final Activity activity;
    final BaseChatFragment.CallListener listener;
    final String expectedKey;

    SnapshotFrameListener(Activity activity, String expectedKey, String fileName, boolean remote, BaseChatFragment.CallListener listener) {
        this.activity = activity;
        this.expectedKey = expectedKey;
        this.fileName = fileName;
        this.remote = remote;
        this.listener = listener;
    }

    @Override
    public void onFrame(Bitmap frame) {
        try {
            // Skip frames that belong to a session other than the current one
            if (activity instanceof BattleHost) {
                String key = ((BattleHost) activity).getChannelId();
                if (!TextUtils.isEmpty(key)) {
                    if (!TextUtils.isEmpty(expectedKey) && !key.equals(expectedKey)) {
                        return;
                    }
                }
            }

            // A later frame with the same name overwrites the file; write failures are printed and
            // the listener is not told.
            final File f = new File(RemoteConfig.cacheDir, fileName);
            FileOutputStream out = new FileOutputStream(f);
            frame.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();

            activity.runOnUiThread(new SnapshotSavedTask(this, f));

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
