/*
 * On an update of type 0, sends the local broadcast "aha.ptschngd" through the
 * LocalBroadcastManager of the helper's activity. Only receivers registered inside this app hear
 * it, and other types are ignored.
 */
package live.alohanow;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class PointsChangedListener implements app.recycler.ui.UpdateListener {
    final VideoChatViewHelper host;

    PointsChangedListener(VideoChatViewHelper host) {
        this.host = host;
    }

    @Override
    public final void onUpdate(int type, Object unused) {
        if (type == 0) {
            Intent intent = new Intent("aha.ptschngd");
            LocalBroadcastManager.getInstance(host.activity).sendBroadcast(intent);
        }
    }
}
