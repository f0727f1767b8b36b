package check;

import android.content.Context;
import android.util.Log;

import app.recycler.ui.UpdateListener;

/**
 * Logs a points event ("hint_points", "recover_points") for its target, then tells the listener
 * (code 0), which goes on with the result the event belongs to.
 */
public final class EventLogger {
    private EventLogger() {
    }

    public static void logEvent(Context context, String target, String event, UpdateListener listener) {
        Log.i("EventLogger", event + (target == null ? "" : " " + target) + " in " + context.getPackageName());
        // The listener is called at once on the caller's thread; nothing is sent, so the code is
        // always 0.
        if (listener != null) listener.onUpdate(0, null);
    }
}
