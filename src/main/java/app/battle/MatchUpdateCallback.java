/*
 * Response handler for MatchFlipActivity requests. Code 0 carries a JSON payload, which is acted
 * on only when autoOpen is set. Any other code goes to AppUtils.handleErrorCode.
 */
package app.battle;

import app.call.DispatchTask2;
import app.recycler.ui.UpdateListener;
import live.brainbattle.MatchFlipActivity;
import org.json.JSONObject;
import quiz.CallEventListener;

public final class MatchUpdateCallback implements UpdateListener {
    public final MatchFlipActivity activity;
    public final boolean autoOpen;

    public MatchUpdateCallback(MatchFlipActivity activity, boolean autoOpen) {
        this.activity = activity;
        this.autoOpen = autoOpen;
    }

    @Override
    public final void onUpdate(int code, Object object) {
        MatchFlipActivity matchFlipActivity = this.activity;
        boolean flag = this.autoOpen;
        if (code == 0) {
            // Without autoOpen a successful response is ignored.
            if (!flag) {
                return;
            }
            try {
                JSONObject jSONObject = (JSONObject) object;
                // A missing "d" throws JSONException, which is caught and printed, so nothing is
                // dispatched.
                String d = jSONObject.getString("d");
                CallEventListener userInfo = null;
                if (jSONObject.has("u")) {
                    userInfo = CallEventListener.fromJson(jSONObject.getJSONObject("u"));
                    // The buddy row is upserted into the provider before the UI task runs, so
                    // later lookups by hiNo can find it.
                    BuddySync.refreshBuddy(matchFlipActivity.getContentResolver(), userInfo.getBuddy());
                }
                // Posted to the UI thread as mode 1. userInfo stays null when the payload has no
                // "u" object.
                matchFlipActivity.runOnUiThread(new DispatchTask2(matchFlipActivity, d, userInfo, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                app.common.AppUtils.handleErrorCode(matchFlipActivity, code, (JSONObject) object);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
