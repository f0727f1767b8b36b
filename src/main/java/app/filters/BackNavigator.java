package app.filters;

import android.app.Activity;

/**
 * Screen transitions: the fade played after starting another screen, and leaving the current one
 * with the same fade.
 */
public class BackNavigator {

    public static void applyOpenTransition(Activity activity) {
        // Must be called right after startActivity to affect that transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void navigateBack(Activity activity) {
        // Called right after finish(), so the fade applies to leaving this screen.
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
