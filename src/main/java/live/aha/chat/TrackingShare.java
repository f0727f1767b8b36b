/*
 * Application root whose service and receiver class hooks return null until a subclass overrides
 * them.
 */
package live.aha.chat;

import android.app.Application;

public class TrackingShare extends Application {
    public Class getServiceClass() {
        return null;
    }

    public Class getReceiverClass() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
