package app.device;

import android.content.Context;
import android.provider.Settings;

import app.common.RemoteConfig;

/**
 * The device id sent with match requests: the one the host app handed in, else the system's
 * ANDROID_ID.
 */
public final class DeviceIdProvider {
    private final Context context;

    private DeviceIdProvider(Context context) {
        this.context = context;
    }

    public static DeviceIdProvider get(Context context) {
        // Keeps the application context, so no Activity is held.
        return new DeviceIdProvider(context.getApplicationContext());
    }

    public String getId() {
        // A non-empty id from the host app takes precedence over ANDROID_ID.
        if (RemoteConfig.deviceId != null && RemoteConfig.deviceId.length() > 0) {
            return RemoteConfig.deviceId;
        }
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null. It returns "" when the system gives no id.
        return id == null ? "" : id;
    }
}
