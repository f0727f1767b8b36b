/*
 * Update listener that sends a local broadcast with a fixed action through the host activity's
 * broadcast manager, but only when the code is zero. Failures send nothing.
 */
package live.aha.chat;

import android.content.Intent;

import app.recycler.ui.UpdateListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class ProfileChangeNotifier implements UpdateListener {
    final VideoChatViewHelper host;

    ProfileChangeNotifier(VideoChatViewHelper host) {
        this.host = host;
    }

    @Override
    public final void onUpdate(int errorCode, Object data) {
        if (errorCode == 0) {
            // The intent has no extras, so receivers learn only that the event occurred.
            Intent intent = new Intent("aha.ptschngd");
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this.host.activity);
            broadcaster.sendBroadcast(intent);
        }

    }
}
