/*
 * Handles the server reply to a room join request started by CallLauncher.joinRoom. On success it
 * starts the call, otherwise it reports the error code, and in both cases it then clears the
 * launcher's connecting flag. It also receives rendered frames and posts them to a view as a
 * ViewUpdateTask.
 */
package ui;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONObject;
import org.webrtc.AHAEglRenderer;
import org.webrtc.AHASurfaceViewRenderer;

import app.buddy.BuddyProfile;
import app.recycler.ui.UpdateListener;
import live.alohanow.BuddyDataHelper;
import app.common.ViewUpdateTask;

public final class CallCallback implements UpdateListener, AHAEglRenderer.FrameListener {

    public final Object launcher;
    public final Object activity;
    /**
     * Set to false by the constructor and passed to startCall as its videoCall flag.
     */
    public final boolean autoStart;

    @Override
    public final void onUpdate(int statusCode, Object payload) {
        CallLauncher callLauncher = (CallLauncher) launcher;
        Activity callActivity = (Activity) activity;
        // Status 0 is the success path; any other code goes to AppUtils.handleErrorCode.
        if (statusCode == 0) {
            try {
                JSONObject response = (JSONObject) payload;
                // A reply without "d" throws, the exception is logged, and no call starts.
                String roomId = response.getString("d");
                BuddyProfile opponentProfile = null;
                if (response.has("u")) {
                    opponentProfile = BuddyProfile.fromJson(response.getJSONObject("u"));
                    // The opponent is stored through BuddyDataHelper before the call starts.
                    BuddyDataHelper.refreshBuddy(callActivity.getContentResolver(), opponentProfile.getBuddy());
                }
                callLauncher.startCall(callActivity, roomId, opponentProfile, autoStart);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                app.common.AppUtils.handleErrorCode(callActivity, statusCode, (JSONObject) payload);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared only after startCall returns, because outside MatchFlipActivity startCall
        // launches only while connecting is true; it also runs after a failure, so a new join can
        // be submitted.
        callLauncher.connecting = false;
    }

    public CallCallback(CallLauncher launcher, Activity activity) {
        this.launcher = launcher;
        this.activity = activity;
        this.autoStart = false;
    }

    @Override
    public final void onFrame(Bitmap bitmap) {
        ((AHASurfaceViewRenderer) launcher).post(new ViewUpdateTask(autoStart, (AHASurfaceViewRenderer) launcher, bitmap, (UpdateListener) activity));
    }
}
