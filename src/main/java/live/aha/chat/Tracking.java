/*
 * Application class that names MatchFlipActivityApp as its home class and reports no service or
 * receiver class. After the parent's onCreate, it obtains the AvatarManager instance with itself
 * as context.
 */
package live.aha.chat;

import app.call.AvatarManager;

public class Tracking extends TrackingInstant {
    @Override
    public final Class getHomeClass() {
        return MatchFlipActivityApp.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AvatarManager.getInstance(this);
    }

    @Override
    public Class getServiceClass() {
        return null;
    }

    @Override
    public Class getReceiverClass() {
        return null;
    }
}
