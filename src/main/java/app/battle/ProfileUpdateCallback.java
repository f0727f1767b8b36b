/*
 * Response handler that starts a call through CallLauncher on success. Code 118 posts a
 * CustomMessageTask to the UI thread, and other codes go to AppUtils.handleErrorCode. Any user
 * object in the payload is first upserted into the buddy provider.
 */
package app.battle;

import android.app.Activity;

import app.recycler.ui.UpdateListener;
import check.CustomMessageTask;
import org.json.JSONObject;
import quiz.CallEventListener;

public final class ProfileUpdateCallback implements UpdateListener {
    public final CallLauncher handler;

    public final Activity activity;

    public ProfileUpdateCallback(CallLauncher launcher, Activity activity) {
        this.handler = launcher;
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int code, Object object) {
        CallLauncher handler = this.handler;
        Activity activity = this.activity;
        if (code == 0) {
            try {
                JSONObject json = (JSONObject) object;
                String text = json.getString("d");
                CallEventListener info = null;
                if (json.has("u")) {
                    info = CallEventListener.fromJson(json.getJSONObject("u"));
                    BuddySync.refreshBuddy(activity.getContentResolver(), info.getBuddy());
                }
                // Called directly on the thread that delivered the response, not posted to the UI
                // thread.
                handler.launchCall(activity, text, info);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            try {
                // Code 118 gets its own message task, and every other error code goes to the
                // generic handler.
                if (code == 118) {
                    activity.runOnUiThread(new CustomMessageTask(object, activity));
                } else {
                    app.common.AppUtils.handleErrorCode(activity, code, (JSONObject) object);
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        // Runs after every branch, including caught exceptions, so the launcher can start another
        // call.
        handler.launching = false;
    }
}
