/*
 * Starts a WebRTC video or audio call once the server has matched a room. connect checks network
 * and client readiness, sets the connecting flag and submits the request with a
 * ResultUpdateListener. startCall builds an Intent to the app's home class carrying the buddy's
 * extras, and launchCall adds the call settings taken from string-resource defaults. launchCall
 * then either hands the intent to a live MatchFlipActivity or starts the home activity for a
 * result, and ends the room through EndCallRequest when the activity is finishing or destroyed.
 * The constructor records the instance returned by getInstance.
 */
package app.call;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.renlevik.plugin.moxi.R;

import live.aha.chat.MatchFlipActivity;
import live.aha.chat.TrackingInstant;

import org.webrtc.Camera2Enumerator;

import app.api.EndCallRequest;
import app.common.AppPreferences;
import app.common.AppUtils;
import app.common.RemoteConfig;
import app.model.BuddyProfile;
import app.request.ServerConnector;

public final class CallLauncher {

   /**
    * Last constructed CallLauncher. It stays null until the constructor has run once.
    */
   private static CallLauncher instance;
   /**
    * Set once connect issues the API call and cleared when its reply has been handled; startCall
    * from a non-MatchFlipActivity launches only while it is true, otherwise it ends the call.
    */
   boolean connecting = false;

   public CallLauncher() {
      instance = this;
   }

   public final void launchCall(Activity activity, String roomUrl, boolean useVideo,
                                Intent dataIntent) {
      // Camera2 is requested only when WebRTC's enumerator supports it and the device runs API 23
      // or later.
      boolean camera2Supported = Camera2Enumerator.isSupported(activity);
      if (Build.VERSION.SDK_INT < 23)
         camera2Supported = false;
      boolean videoCallEnabled = useVideo;
      // Settings come from string-resource defaults, not from stored user preferences.
      // parseBoolean yields false for anything but "true", in any letter case.
      String videoCodec = activity.getString(R.string.pref_videocodec_default);

      String audioCodec = activity.getString(R.string.pref_audiocodec_default);
      boolean hwCodecAcceleration = Boolean.parseBoolean(activity.getString(R.string.pref_hwcodec_default));
      boolean captureToTexture = Boolean.parseBoolean(activity.getString(R.string.pref_capturetotexture_default));
      boolean noAudioProcessing = Boolean.parseBoolean(activity.getString(R.string.pref_noaudioprocessing_default));
      boolean aecDump = Boolean.parseBoolean(activity.getString(R.string.pref_aecdump_default));
      boolean useOpenSLES = Boolean.parseBoolean(activity.getString(R.string.pref_opensles_default));
      boolean disableBuiltInAEC = Boolean.parseBoolean(activity.getString(R.string.pref_disable_built_in_aec_default));
      boolean disableBuiltInAGC = Boolean.parseBoolean(activity.getString(R.string.pref_disable_built_in_agc_default));
      boolean disableBuiltInNS = Boolean.parseBoolean(activity.getString(R.string.pref_disable_built_in_ns_default));
      boolean enableLevelControl
         = Boolean.valueOf(activity.getString(R.string.pref_enable_level_control_default));

      // Get video resolution from the defaults.
      int videoWidth = 0;
      int videoHeight = 0;
      String resolution = activity.getString(R.string.pref_resolution_default);

      // Splits on runs of spaces or 'x'. For example, "1280 x 720" gives ["1280","720"] and so
      // 1280 by 720. Any other number of parts, or a non-number, leaves 0 by 0.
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
      } else {
         videoWidth = 0;
         videoHeight = 0;
      }

      // Get camera fps from the defaults.
      int cameraFps = 0;
      String fps = activity.getString(R.string.pref_fps_default);

      // Only the first of exactly two tokens is used. For example, "30 fps" gives 30, while a
      // single token such as "30" gives 0.
      String[] fpsValues = fps.split("[ x]+");
      if (fpsValues.length == 2) {
         try {
            cameraFps = Integer.parseInt(fpsValues[0]);
         } catch (NumberFormatException e) {
            cameraFps = 0;
            Log.e("WebrtcWrap", "Wrong camera fps setting: " + fps);
         }
      } else {
         cameraFps = 0;
      }

      boolean useCaptureQualityControl = Boolean.parseBoolean(activity.getString(R.string.pref_capturequalityslider_default));
      // Get video and audio start bitrate.
      int videoStartBitrate = 0;
      String bitrateTypeDefault = activity
         .getString(R.string.pref_startvideobitrate_default);
      String bitrateType = bitrateTypeDefault;

      if (!bitrateType.equals(bitrateTypeDefault)) {
         String bitrateValue = activity
            .getString(R.string.pref_startvideobitratevalue_default);
         videoStartBitrate = Integer.parseInt(bitrateValue);
      }

      int audioStartBitrate = 0;
      bitrateTypeDefault = activity
         .getString(R.string.pref_startaudiobitrate_default);
      bitrateType = bitrateTypeDefault;

      if (!bitrateType.equals(bitrateTypeDefault)) {
         String bitrateValue = activity
            .getString(R.string.pref_startaudiobitratevalue_default);
         audioStartBitrate = Integer.parseInt(bitrateValue);
      }

      // Check statistics display option.
      boolean displayHud = Boolean.parseBoolean(activity.getString(R.string.pref_displayhud_default));

      boolean tracing = Boolean.parseBoolean(activity.getString(R.string.pref_tracing_default));

      // Start the call activity.
      dataIntent.setData(Uri.parse("https://eu.callserver.example"));
      // The extras use the org.appspot.apprtc.* keys that the call screen reads. The room is
      // passed as ROOMID, and loopback and the data channel are always off.
      dataIntent.putExtra("org.appspot.apprtc.ROOMID", roomUrl);
      dataIntent.putExtra("org.appspot.apprtc.LOOPBACK", false);
      dataIntent.putExtra("org.appspot.apprtc.VIDEO_CALL", videoCallEnabled);
      dataIntent.putExtra("org.appspot.apprtc.CAMERA2", camera2Supported);
      dataIntent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", videoWidth);
      dataIntent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", videoHeight);
      dataIntent.putExtra("org.appspot.apprtc.VIDEO_FPS", cameraFps);
      dataIntent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER",
         useCaptureQualityControl);
      dataIntent.putExtra("org.appspot.apprtc.VIDEO_BITRATE",
         videoStartBitrate);
      dataIntent.putExtra("org.appspot.apprtc.VIDEOCODEC", videoCodec);
      dataIntent.putExtra("org.appspot.apprtc.HWCODEC",
         hwCodecAcceleration);
      dataIntent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE",
         captureToTexture);
      dataIntent.putExtra("org.appspot.apprtc.NOAUDIOPROCESSING",
         noAudioProcessing);
      dataIntent.putExtra("org.appspot.apprtc.AECDUMP", aecDump);
      dataIntent.putExtra("org.appspot.apprtc.OPENSLES",
         useOpenSLES);
      dataIntent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC",
         disableBuiltInAEC);
      dataIntent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC",
         disableBuiltInAGC);
      dataIntent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS",
         disableBuiltInNS);
      dataIntent.putExtra("org.appspot.apprtc.AUDIO_BITRATE", audioStartBitrate);
      dataIntent.putExtra("org.appspot.apprtc.AUDIOCODEC", audioCodec);
      dataIntent.putExtra("org.appspot.apprtc.DISPLAY_HUD", displayHud);
      dataIntent.putExtra("org.appspot.apprtc.TRACING", tracing);
      dataIntent.putExtra("org.appspot.apprtc.CMDLINE", false);
      dataIntent.putExtra("org.appspot.apprtc.RUNTIME", 0);
      dataIntent.putExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", false);
      // chrl.dt2 is always 0 here, whereas startCall sets chrl.dt and chrl.dt4 to chrl.dt6 from
      // the buddy profile.
      dataIntent.putExtra("chrl.dt2", 0);

      // A MatchFlipActivity already on screen takes the intent in place through setIntent and
      // handleCallIntent. Any other activity starts the home class with request code 1.
      if (activity instanceof MatchFlipActivity) {
         activity.setIntent(dataIntent);

         // A finishing or destroyed activity cannot show the call, so the room is closed through
         // EndCallRequest instead.
         if (!activity.isFinishing() && !activity.isDestroyed())
            ((MatchFlipActivity) activity).handleCallIntent(
               dataIntent);
         else
            EndCallRequest.startEndCall(activity, roomUrl, 0, false, false, null);
      } else {
         if (!activity.isFinishing() && !activity.isDestroyed())
            activity.startActivityForResult(dataIntent, 1);
         else
            EndCallRequest.startEndCall(activity, roomUrl, 0, false, false, null);
      }
   }

   public final void startCall(Activity activity, String roomUrl, BuddyProfile buddyProfile,
                               boolean useVideoCall) {

      // Throws ClassCastException if the application context is not a TrackingInstant.
      Class<?> nextClass = ((TrackingInstant) activity.getApplicationContext())
         .getHomeClass();
      Intent dataIntent = new Intent(activity, nextClass);

      int[] buddyHobbies = null;
      if (buddyProfile != null) {
         dataIntent.putExtra("chrl.dt", buddyProfile
            .getBuddy().handle);
         buddyHobbies = AppUtils.parseIntArray(buddyProfile.hobby);
      }

      // The hobby array is attached only when the parsed array is non-null and non-empty.
      if (buddyHobbies != null && buddyHobbies.length > 0)
         dataIntent.putExtra("chrl.dt4",
            buddyHobbies);

      if (buddyProfile != null) {
         dataIntent.putExtra("chrl.dt5",
            buddyProfile.changeTime);
         dataIntent.putExtra("chrl.dt6", buddyProfile.verified);
      }

      // Outside MatchFlipActivity the call launches only while connecting is still true. Otherwise
      // the room is ended. From MatchFlipActivity it always launches.
      if (!(activity instanceof MatchFlipActivity)) {
         if (connecting)
            launchCall(activity, roomUrl, useVideoCall, dataIntent);
         else
            EndCallRequest
               .startEndCall(
                  activity, roomUrl, 0, false, false, null);
      } else {
         launchCall(activity, roomUrl, useVideoCall, dataIntent);
      }
   }

   public final void connect(Activity activity) {
      // When a gender is stored and the saved config version is below 8, the gender is reset to 2
      // before it is read below.
      if (AppPreferences.hasGender(activity) && RemoteConfig.savedVersion < 0x8)
         AppPreferences.setGender(activity, 0x2);

      int gender = AppPreferences.getGender(activity);
      String lang = AppPreferences.getRegion(activity);
      boolean lock = AppPreferences.hasGender(activity);

      // 1. Check network connection state
      if (!app.filters.AppUtils.isNetworkConnected(activity)) {
         app.filters.AppUtils.showLongToastResId(activity,
            R.string.error_network_not_available);
         return;
      }

      // 2. Check connection state
      if (!TrackingInstant.isReady()) {
         app.filters.AppUtils.showLongToastResId(activity, R.string.error_not_connected);
         return;
      }

      // 3. Check current state
      if (connecting) {
         // Ignores repeat taps while a request is in flight. The early returns for network or
         // readiness happen before this check, so they leave the flag unchanged.
         return;
      } else {
         // Set before submitting so a second connect cannot start a parallel request.
         connecting = true;
      }

      // 4. Call connect api
      ServerConnector.submit(activity, 0, gender, lang, lock, true,
         new ResultUpdateListener(this, activity));
   }

   /**
    * Returns null if no CallLauncher has been constructed yet.
    */
   public static CallLauncher getInstance() {
      return instance;
   }
}
