/*
 * Receives proximity sensor changes from AppRTCAudioManager and posts a task to the helper
 * activity's UI thread. The task only checks that host is non-null and ignores isNear, so a sensor
 * change alters no state.
 */
package live.alohanow;

import java.util.Objects;

import org.appspot.apprtc.AppRTCAudioManager;

final class ProximityListener implements AppRTCAudioManager.ProximitySensorEvents {
    final VideoChatViewHelper host;

    @Override
    public final void onProximitySensorState(boolean isNear) {
        this.host.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    Objects.requireNonNull(ProximityListener.this.host);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    ProximityListener(VideoChatViewHelper host) {
        this.host = host;
    }
}
