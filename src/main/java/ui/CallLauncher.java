/*
 * Opens the video chat screen for a room. joinRoom submits a match request, CallCallback passes
 * the reply to startCall, and launchCall packs the call settings into the Intent and then opens or
 * re-initialises MatchFlipActivity. The connecting flag ties these steps together: joinRoom sets
 * it before submitting, startCall checks it, and CallCallback clears it after startCall returns.
 * When the target activity is finishing or destroyed, or when no join is pending outside
 * MatchFlipActivity, the room is ended through EndCallRequest instead of being shown.
 */
package ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.renlevik.plugin.moxi.R;

import app.buddy.BuddyProfile;
import app.request.ServerConnector;
import live.alohanow.MatchFlipActivity;
import app.common.AppPreferences;
import app.common.RemoteConfig;
import requests.EndCallRequest;

import org.webrtc.Camera2Enumerator;

import app.filters.AppUtils;

public final class CallLauncher {

    /**
     * Set by every constructor call, so getInstance returns the most recently built launcher, or
     * null before any has been built.
     */
    private static CallLauncher instance;
    /**
     * True from a submitted join request until its CallCallback reply has been handled; it is
     * package-private so CallCallback can clear it.
     */
    boolean connecting = false;

    public CallLauncher() {
        instance = this;
    }

    public final void launchCall(final Activity activity, String roomId, boolean videoCall, Intent intent) {
        // Camera2 capture is used only when the device supports it and runs API 23 or later.
        boolean useCamera2 = Camera2Enumerator.isSupported(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        // Every setting below is read from a default string resource; Boolean.parseBoolean gives
        // true only for "true" in any letter case, and any other text gives false.
        String videoCodec = activity.getString(R.string.pref_videocodec_default);
        String audioCodec = activity.getString(R.string.pref_audiocodec_default);
        boolean hwCodec = Boolean.parseBoolean(activity.getString(R.string.pref_hwcodec_default));
        boolean captureToTexture = Boolean.parseBoolean(activity.getString(R.string.pref_capturetotexture_default));
        boolean noAudioProcessing = Boolean.parseBoolean(activity.getString(R.string.pref_noaudioprocessing_default));
        boolean aecDump = Boolean.parseBoolean(activity.getString(R.string.pref_aecdump_default));
        boolean useOpenSLES = Boolean.parseBoolean(activity.getString(R.string.pref_opensles_default));
        boolean disableBuiltInAEC = Boolean.parseBoolean(activity.getString(R.string.pref_disable_built_in_aec_default));
        boolean disableBuiltInAGC = Boolean.parseBoolean(activity.getString(R.string.pref_disable_built_in_agc_default));
        boolean disableBuiltInNS = Boolean.parseBoolean(activity.getString(R.string.pref_disable_built_in_ns_default));

        int videoWidth = 0;
        int videoHeight = 0;
        String resolution = activity.getString(R.string.pref_resolution_default);
        // Splits on runs of spaces and the letter x, e.g. "640 x 480" gives ["640", "480"]; any
        // other part count, or a part that is not a number, leaves both sizes at 0.
        String[] dimensions = resolution.split("[ x]+");
        if (dimensions.length == 2) {
            try {
                videoWidth = Integer.parseInt(dimensions[0]);
                videoHeight = Integer.parseInt(dimensions[1]);
            } catch (NumberFormatException e) {
                videoWidth = 0;
                videoHeight = 0;
                Log.e("WebrtcWrap", "Wrong video resolution setting: " + resolution);
            }
        }

        int cameraFps = 0;
        String fps = activity.getString(R.string.pref_fps_default);
        // Needs exactly two parts and keeps the first, e.g. "30 fps" gives 30; otherwise the rate
        // stays 0.
        String[] fpsValues = fps.split("[ x]+");
        if (fpsValues.length == 2) {
            try {
                cameraFps = Integer.parseInt(fpsValues[0]);
            } catch (NumberFormatException e) {
                cameraFps = 0;
                Log.e("WebrtcWrap", "Wrong camera fps setting: " + fps);
            }
        }

        boolean captureQualitySlider = Boolean.parseBoolean(activity.getString(R.string.pref_capturequalityslider_default));

        int videoStartBitrate = 0;
        String bitrateTypeDefault = activity.getString(R.string.pref_startvideobitrate_default);
        String bitrateType = bitrateTypeDefault;
        if (!bitrateType.equals(bitrateTypeDefault)) {
            String bitrateValue = activity.getString(R.string.pref_startvideobitratevalue_default);
            videoStartBitrate = Integer.parseInt(bitrateValue);
        }

        int audioStartBitrate = 0;
        bitrateTypeDefault = activity.getString(R.string.pref_startaudiobitrate_default);
        bitrateType = bitrateTypeDefault;
        if (!bitrateType.equals(bitrateTypeDefault)) {
            String bitrateValue = activity.getString(R.string.pref_startaudiobitratevalue_default);
            audioStartBitrate = Integer.parseInt(bitrateValue);
        }

        boolean displayHud = Boolean.parseBoolean(activity.getString(R.string.pref_displayhud_default));
        boolean tracing = Boolean.parseBoolean(activity.getString(R.string.pref_tracing_default));

        intent.setData(Uri.parse("https://eu.rtc-server.example"));

        // MatchFlipActivity receives these extras either through initFromIntent or as its launch
        // intent.
        intent.putExtra("org.appspot.apprtc.ROOMID", roomId);
        intent.putExtra("org.appspot.apprtc.LOOPBACK", false);
        intent.putExtra("org.appspot.apprtc.VIDEO_CALL", videoCall);
        intent.putExtra("org.appspot.apprtc.CAMERA2", useCamera2);
        intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", videoWidth);
        intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", videoHeight);
        intent.putExtra("org.appspot.apprtc.VIDEO_FPS", cameraFps);
        intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", captureQualitySlider);
        intent.putExtra("org.appspot.apprtc.VIDEO_BITRATE", videoStartBitrate);
        intent.putExtra("org.appspot.apprtc.VIDEOCODEC", videoCodec);
        intent.putExtra("org.appspot.apprtc.HWCODEC", hwCodec);
        intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", captureToTexture);
        intent.putExtra("org.appspot.apprtc.NOAUDIOPROCESSING", noAudioProcessing);
        intent.putExtra("org.appspot.apprtc.AECDUMP", aecDump);
        intent.putExtra("org.appspot.apprtc.OPENSLES", useOpenSLES);
        intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
        intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", disableBuiltInAGC);
        intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", disableBuiltInNS);
        intent.putExtra("org.appspot.apprtc.AUDIO_BITRATE", audioStartBitrate);
        intent.putExtra("org.appspot.apprtc.AUDIOCODEC", audioCodec);
        intent.putExtra("org.appspot.apprtc.DISPLAY_HUD", displayHud);
        intent.putExtra("org.appspot.apprtc.TRACING", tracing);
        intent.putExtra("org.appspot.apprtc.CMDLINE", false);
        intent.putExtra("org.appspot.apprtc.RUNTIME", 0);
        intent.putExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", false);

        intent.putExtra("chrl.dt2", 0);

        // An open MatchFlipActivity is reused: its intent is replaced and it re-initialises from
        // the new extras instead of a second copy being started.
        if (activity instanceof MatchFlipActivity) {
            activity.setIntent(intent);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                ((MatchFlipActivity) activity).initFromIntent(intent);
            } else {
                // A finishing or destroyed activity cannot show the call, so the room is ended
                // with EndCallRequest.
                EndCallRequest.endCall(activity, roomId, 0, false, null);
            }
        } else {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                // Request code 1 identifies this launch in the caller's onActivityResult.
                activity.startActivityForResult(intent, 1);
            } else {
                EndCallRequest.endCall(activity, roomId, 0, false, null);
            }
        }
    }

    public final void startCall(Activity activity, String roomId, BuddyProfile opponentProfile, boolean videoCall) {
        // Opponent extras are added only when the reply carried a profile, and hobbies only when
        // the parsed array is not empty.
        Intent intent = new Intent(activity, MatchFlipActivity.class);
        int[] hobbys = null;
        if (opponentProfile != null) {
            intent.putExtra("chrl.dt", opponentProfile.getBuddy().buddyId);
            hobbys = app.common.AppUtils.parseIntArray(opponentProfile.hobby);
        }
        if (hobbys != null && hobbys.length > 0) {
            intent.putExtra("chrl.dt4", hobbys);
        }

        if (opponentProfile != null) {
            intent.putExtra("chrl.dt5", opponentProfile.lastActivity);
            intent.putExtra("chrl.dt6", opponentProfile.online);
        }
        // Outside the match screen the call only starts while a join request is pending
        if (!(activity instanceof MatchFlipActivity)) {
            // When called from CallCallback.onUpdate, connecting is still true here because that
            // method clears it only afterwards; a false value means no join is pending, so the
            // room is ended.
            if (connecting) {
                launchCall(activity, roomId, videoCall, intent);
            } else {
                EndCallRequest.endCall(activity, roomId, 0, false, null);
            }
        } else {
            launchCall(activity, roomId, videoCall, intent);
        }
    }

    public final void joinRoom(Activity activity) {
        // When a gender is stored and RemoteConfig.savedVersion is below 8, the stored gender is
        // overwritten with 2 before it is read below.
        if (AppPreferences.hasGender(activity)) {
            if (RemoteConfig.savedVersion < 8) {
                AppPreferences.setGender(activity, 2);
            }
        }

        int gender = AppPreferences.getGender(activity);
        String region = AppPreferences.getRegion(activity);
        // genderLock is true only when a gender is stored.
        boolean genderLock = AppPreferences.hasGender(activity);

        // The network and then the chat connection are checked in that order; each failure shows
        // its own toast and submits nothing.
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showLongToastResId(activity, R.string.error_network_not_available);
        } else if (!ChatCache.isConnected()) {
            AppUtils.showLongToastResId(activity, R.string.error_not_connected);
        } else if (!connecting) {
            connecting = true;
            // The reply goes to a new CallCallback bound to this launcher and activity.
            ServerConnector.submit(activity, 1, gender, region, genderLock, false, new CallCallback(this, activity));
        }
    }

    public static CallLauncher getInstance() {
        return instance;
    }
}
