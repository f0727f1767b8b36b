/*
 * Starts or joins a WebRTC video call for a room. connect() checks network and session and lets
 * only one server request be pending at a time. launchCall() builds an intent for the app's call
 * service with match extras. startCallActivity() then adds codec, capture and audio settings read
 * from string resources and hands the intent to the host. A MatchFlipActivity host reuses the
 * intent in place; other hosts start a new activity, and a host that is finishing or destroyed
 * gets an end-call request for the room instead.
 */
package app.battle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.renlevik.plugin.moxi.R;

import live.aha.chat.TrackingShare;
import live.brainbattle.MatchFlipActivity;

import org.webrtc.Camera2Enumerator;

import api.EndCallRequest;
import app.common.AppPreferences;
import app.filters.AppUtils;
import app.request.ServerConnector;
import quiz.CallEventListener;

public final class CallLauncher {
	
	/**
	 * Last launcher built with makeGlobal true; getInstance() returns null until such a launcher
	 * exists.
	 */
	private static CallLauncher instance;

	/**
	 * Set by connect() before the server request and cleared by its callback once the reply is
	 * handled, so it also gates launchCall() on non-MatchFlipActivity hosts.
	 */
	boolean launching = false;
	
	public CallLauncher(boolean makeGlobal) {
		if (makeGlobal) {
			instance = this;
		}
	}
	
	/**
	 * Adds call settings to the caller's intent, so extras set earlier, such as those from
	 * launchCall(), are kept. It then routes by from: 0 takes the in-match path, and any other
	 * value starts the call activity with request code 2.
	 */
	public final void startCallActivity(
			Activity act
			, final String roomId
			, final int from
			, Intent intent) {
		// Camera2 is chosen only when WebRTC reports support and the device runs API 23 or later.
		final boolean useCamera2 = Camera2Enumerator.isSupported(act) && Build.VERSION.SDK_INT >= 23;

		final String videoCodec = act.getString(R.string.pref_videocodec_default);
		final String audioCodec = act.getString(R.string.pref_audiocodec_default);
		
		// Boolean.valueOf gives true only for a case-insensitive "true", so any other resource
		// text turns the flag off.
		final boolean hwCodec = Boolean.valueOf(act.getString(R.string.pref_hwcodec_default));
		final boolean captureToTexture = Boolean.valueOf(act.getString(R.string.pref_capturetotexture_default));
		final boolean noAudioProcessing = Boolean.valueOf(act.getString(R.string.pref_noaudioprocessing_default));
		final boolean aecDump = Boolean.valueOf(act.getString(R.string.pref_aecdump_default));
		final boolean useOpenSLES = Boolean.valueOf(act.getString(R.string.pref_opensles_default));
		final boolean disableBuiltInAEC = Boolean.valueOf(act.getString(R.string.pref_disable_built_in_aec_default));
		final boolean disableBuiltinAGC = Boolean.valueOf(act.getString(R.string.pref_disable_built_in_agc_default));
		final boolean disableBuiltInNS = Boolean.valueOf(act.getString(R.string.pref_disable_built_in_ns_default));
		final boolean enableLevelControl = Boolean.valueOf(act.getString(R.string.pref_enable_level_control_default));

		int videoWidth = 0;
		int videoHeight = 0;
		
			String resolution = act.getString(R.string.pref_resolution_default);
		    // The setting is split on runs of spaces or x; two parts give a fixed 320 by 240, and
		    // any other count leaves both values at 0.
		    String[] dimensions = resolution.split("[ x]+");
		    if (dimensions.length == 2) {
		    	videoWidth = 320;
		    	videoHeight = 240;
		    }
		

		int videoFps = 0;
		
			String fps = act.getString(R.string.pref_fps_default);
		    // With exactly two parts the first is parsed as the rate, so a value such as "30 fps"
		    // gives 30; a non-number is logged and leaves 0, as does any other part count.
		    String[] values = fps.split("[ x]+");
		    if (values.length == 2) {
		      try {
		    	videoFps = Integer.parseInt(values[0]);
		      } catch (NumberFormatException e) {
		        Log.e("WebrtcWrap", "Wrong camera fps setting: " + fps);
		      }
		    }
		

		final boolean captureQualitySlider = Boolean.valueOf(act.getString(R.string.pref_capturequalityslider_default));

		 // the bitrate type is always the default here, so no start bitrate is set
		 int videoStartBitrate = 0;
		 final String bitrateTypeDefault = act.getString(R.string.pref_startvideobitrate_default);
		 String bitrateTypeKey = bitrateTypeDefault;
		 if (!bitrateTypeKey.equals(bitrateTypeDefault)) {
		   String bitrateValue = act.getString(R.string.pref_startvideobitratevalue_default);
		   videoStartBitrate = Integer.parseInt(bitrateValue);
		 }

		 int audioStartBitrate = 0;
		 final String bitrateTypeDefault2 = act.getString(R.string.pref_startaudiobitrate_default);
		 String bitrateTypeKey2 = bitrateTypeDefault2;
		 if (!bitrateTypeKey2.equals(bitrateTypeDefault2)) {
		   String bitrateValue = act.getString(R.string.pref_startaudiobitratevalue_default);
		   audioStartBitrate = Integer.parseInt(bitrateValue);
		 }

		 final boolean displayHud = Boolean.valueOf(act.getString(R.string.pref_displayhud_default));

		 final boolean tracing = Boolean.valueOf(act.getString(R.string.pref_tracing_default));
			
			intent.setData(Uri.parse("https://eu.callserver.example"));
	    intent.putExtra("org.appspot.apprtc.ROOMID", roomId);
	    intent.putExtra("org.appspot.apprtc.LOOPBACK", false);
	    intent.putExtra("org.appspot.apprtc.VIDEO_CALL", true);
	    intent.putExtra("org.appspot.apprtc.CAMERA2", useCamera2);
	    intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", videoWidth);
	    intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", videoHeight);
	    intent.putExtra("org.appspot.apprtc.VIDEO_FPS", videoFps);
	    intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", captureQualitySlider);
	    intent.putExtra("org.appspot.apprtc.VIDEO_BITRATE", videoStartBitrate);
	    intent.putExtra("org.appspot.apprtc.VIDEOCODEC", videoCodec);
	    intent.putExtra("org.appspot.apprtc.HWCODEC", hwCodec);
	    intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", captureToTexture);
	    intent.putExtra("org.appspot.apprtc.NOAUDIOPROCESSING", noAudioProcessing);
	    intent.putExtra("org.appspot.apprtc.AECDUMP", aecDump);
	    intent.putExtra("org.appspot.apprtc.OPENSLES", useOpenSLES);
	    intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
	    intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", disableBuiltinAGC);
	    intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", disableBuiltInNS);
	    intent.putExtra("org.appspot.apprtc.AUDIO_BITRATE", audioStartBitrate);
	    intent.putExtra("org.appspot.apprtc.AUDIOCODEC", audioCodec);
	    intent.putExtra("org.appspot.apprtc.DISPLAY_HUD", displayHud);
	    intent.putExtra("org.appspot.apprtc.TRACING", tracing);
	        intent.putExtra("org.appspot.apprtc.CMDLINE", false);
	        intent.putExtra("org.appspot.apprtc.RUNTIME", 0);
	        intent.putExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", false);
	      
	intent.putExtra("chrl.dt2", from);
	    if (from == 0) {
	    	// A match screen keeps running: its own intent is replaced and it re-initialises from
	    	// it, unless it is already going away, in which case an end-call request for the room
	    	// is queued instead.
	    	if (act instanceof MatchFlipActivity) {
	    		act.setIntent(intent);
	    		if (act.isFinishing() || act.isDestroyed()) {
	    			EndCallRequest.enqueue(act, roomId, 0, false, false, null);
	    		} else {
	    			((MatchFlipActivity)act).initFromIntent(intent);
	    		}
	    	} else if (act.isFinishing() || act.isDestroyed()) {
				EndCallRequest.enqueue(act, roomId, 0, false, false, null);
			} else {
		    	act.startActivityForResult(intent, 1);
			}
	    } else {
	    	act.startActivityForResult(intent, 2);
	    }
	}
	
	/**
	 * Targets the service class the application context reports, so the application must be a
	 * TrackingShare or the cast throws. With a null handler, no buddy, category or match extras
	 * are added.
	 */
	public final void launchCall(
			final Activity act, final String roomId, CallEventListener handler) {
		final Intent intent = new Intent(act, ((TrackingShare) act.getApplicationContext()).getServiceClass());
		final int[] dt4;
		if (handler!=null) {
			intent.putExtra("chrl.dt", handler.getBuddy().hiNo);
			dt4 = app.common.AppUtils.parseIntArray(handler.categories);
		} else {
			dt4 = null;
		}
		// Categories are added only when they parse to a non-empty array.
		if (dt4 != null && dt4.length > 0) {
			intent.putExtra("chrl.dt4", dt4);
		}
		if (handler != null) {
			intent.putExtra("chrl.dt5", handler.matchInfo);
			intent.putExtra("chrl.dt6", handler.matchExtra);
		}
		// Only a match screen, or any host while a connect() request is pending, may start the
		// call; otherwise the room is ended at once.
		if (act instanceof MatchFlipActivity) {
			startCallActivity(act, roomId, 0, intent);
		} else if (launching) {
			startCallActivity(act, roomId, 0, intent);
		} else {
			EndCallRequest.enqueue(act, roomId, 0, false, false, null);
		}
	}
	
	public final void connect(Activity act) {
		final String loc = AppPreferences.getRegion(act);
		// Network is checked before the session, so when both are missing only the network error
		// is shown.
		if (!AppUtils.isNetworkConnected(act)) {
			AppUtils.showLongToastResId(act, R.string.error_network_not_available);
		} else if (!BuddyCache.hasSession()) {
			AppUtils.showLongToastResId(act, R.string.error_not_connected);
		} else {
			// A second call while a request is pending does nothing, so repeat taps send no
			// duplicate request.
			if (!launching) {
				launching = true;
				ServerConnector.submit(act, 2, 2, loc, false, true
						, new ProfileUpdateCallback(this, act));
			}
		}
	}
	
	public static CallLauncher getInstance() {
		return instance;
	}
}
