package check;

import android.app.Activity;

import app.common.AppUtils;
import app.request.PointsRequest;

/**
 * Checks the session that the host handed in (or that was restored) against the points service
 * when the plug-in starts: the balance it answers is stored by the request, and an error such as
 * an unknown session (103) is shown to the user.
 */
public final class SessionChecker {

    private SessionChecker() {
    }

    public static void start(Activity activity) {
        PointsRequest.requestPoints(activity, null, "s", (code, data) -> {
            // Codes 0 and 120 show nothing; every other code, 103 included, goes to the error
            // handler.
            if (code != 0 && code != 120) {
                // Posted to the UI thread; any exception from the handler is only printed.
                activity.runOnUiThread(() -> {
                    try {
                        AppUtils.handleErrorCode(activity, code, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }
}
