/*
 * Handles the server result of a match flip request. On code 0 in full mode it reads a description
 * and an optional user profile from the JSON, stores the profile's buddy locally, and posts an
 * ActivityTask to the UI thread to show them. Any other code is passed, with its JSON, to
 * AppUtils.handleErrorCode.
 */
package app.call;

import app.common.AppUtils;
import app.model.BuddyProfile;
import app.recycler.ui.UpdateListener;
import live.aha.chat.ActivityTask;
import live.aha.chat.MatchFlipActivity;

import org.json.JSONObject;

public final class MatchFlipResultListener implements UpdateListener {

    public final MatchFlipActivity m_activity;
    public final boolean m_fullMode;

    public MatchFlipResultListener(MatchFlipActivity activity, boolean fullMode) {
        m_activity = activity;
        m_fullMode = fullMode;
    }

    @Override
    public void onUpdate(int code, Object o) {
        final MatchFlipActivity activity = m_activity;
        if (code == 0) {
            // Outside full mode a success is ignored and nothing is shown.
            if (!m_fullMode) return;
            try {
                JSONObject json = (JSONObject) o;
                // Always get the desc
                final String desc = json.getString("d");

                final BuddyProfile buddyProfile;
                // The user object "u" is optional
                final boolean hasUser = json.has("u");

                if (hasUser) {
                    buddyProfile = BuddyProfile.fromJson(json.getJSONObject("u"));
                    // Update the locally stored buddy
                    BuddyStore.refreshBuddy(activity.getContentResolver(), buddyProfile.getBuddy());
                } else {
                    // When "u" is absent, a null profile is passed on to the UI task.
                    buddyProfile = null;
                }

                // Show the result on the UI thread
                activity.runOnUiThread(
                        new ActivityTask(
                                        activity,
                                        desc,
                                        buddyProfile, true));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                // The cast assumes error results carry a JSONObject; any other type throws, and
                // the exception is printed.
                AppUtils.handleErrorCode(activity, code, (JSONObject) o);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
