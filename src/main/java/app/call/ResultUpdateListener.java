/*
 * Handles the reply to a call request. Status 0 takes the JSON's "d" string and optional "u"
 * profile and passes them to CallLauncher.startCall; any other status goes to
 * AppUtils.handleErrorCode. The launcher's connecting flag is then cleared, even when an Exception
 * was caught.
 */
package app.call;

import android.app.Activity;

import java.util.Objects;

import org.json.JSONObject;

import app.model.BuddyProfile;
import app.recycler.ui.UpdateListener;
import app.common.AppUtils;

public final class ResultUpdateListener implements UpdateListener {
    public final CallLauncher handler;
    public final Activity activity;
    public final boolean showToast;

    public ResultUpdateListener(CallLauncher handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
        this.showToast = true;
    }

    @Override
    public final void onUpdate(int i, Object result) {
        CallLauncher handler = this.handler;
        Activity activity = this.activity;
        boolean showToast = this.showToast;

        Objects.requireNonNull(handler);
        try {
            if (i == 0) {
                JSONObject object = (JSONObject) result;
                // getString throws when "d" is absent, so the catch skips startCall, yet
                // connecting is still reset.
                String d = object.getString("d");
                BuddyProfile buddy = null;
                if (object.has("u")) {
                    buddy = BuddyProfile.fromJson(object.getJSONObject("u"));
                    // The profile is stored via BuddyStore before startCall receives it.
                    BuddyStore.refreshBuddy(activity.getContentResolver(), buddy.getBuddy());
                }

                handler.startCall(activity, d, buddy, showToast);

            } else {
                AppUtils.handleErrorCode(activity, i, (JSONObject) result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.connecting = false;
    }
}
