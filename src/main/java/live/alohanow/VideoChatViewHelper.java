/*
 * Runs a WebRTC video call for an activity and keeps its views in step. bindViews finds the
 * renderers and frames, builds peer-connection parameters from the intent, connects to the room
 * over a WebSocket and starts audio routing. onConnectedToRoom then builds the peer connection and
 * its offer or answer, and onIceConnected calls startConnection, which sends cached effects and
 * the start-call request. Both streams pass through SinkProxy objects, so swapping views only
 * retargets them, and overlays are redrawn by LayoutUpdater on the UI thread. endCall tears
 * everything down, finishing the activity or leaving the helper ready for another bindViews.
 */
package live.alohanow;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renlevik.plugin.moxi.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.CallFragment;
import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.PercentFrameLayout;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.webrtc.AHAGlRectDrawer;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import app.buddy.Buddy;
import callback.MatchViewCallback;
import app.request.ConnectionState;
import app.common.AppPreferences;
import app.common.BackgroundTask;
import app.core.BitmapCache;
import app.core.EventData;
import app.core.VideoEffect;
import app.filters.AppUtils;
import app.filters.DispatchTask;
import app.filters.NoEffect;
import app.filters.ShaderEffect;
import app.db.MatchHistoryContract;
import app.recycler.ui.UpdateListener;
import requests.EndCallRequest;
import requests.FriendEndRequest;
import requests.StartCallRequest;
import ui.ChatCache;

public final class VideoChatViewHelper implements CallFragment.OnCallEvents, AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents, View.OnClickListener {
   public AHASurfaceViewRenderer localRenderer;
   public AHASurfaceViewRenderer remoteRenderer;
   /**
    * The peer connection is handed these proxies, not the renderers, so a swap only changes their
    * targets; a proxy with no target drops frames.
    */
   private final SinkProxy remoteSink = new SinkProxy();
   private final SinkProxy localSink = new SinkProxy();
   private EglBase eglBase;
   public PeerConnectionClient peerClient = null;
   private WebSocketRTCClient signalingClient;
   private AppRTCAudioManager audioManager = null;
   /**
    * Set just before connecting to the room; onIceConnected measures from it.
    */
   public long callStartTime = 0;
   private boolean micEnabled = true;
   /**
    * Starts on the speakerphone; toggleAudioDevice flips it between speakerphone and earpiece.
    */
   private AppRTCAudioManager.AudioDevice selectedAudioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
   /**
    * Cleared by endCall(true). While false, showError hangs up instead of showing a dialog, and
    * the type-0 close and error callbacks do nothing.
    */
   public boolean isActive = true;
   /**
    * Set by startConnection; until then the local view cannot be dragged, and endCall flags a
    * friend call that never reached it as bad data.
    */
   private boolean callStarted = false;
   private PeerConnectionClient.PeerConnectionParameters peerParams;
   private AppRTCClient.SignalingParameters signalingParams;
   public RendererCommon.ScalingType scalingType;
   /**
    * True between ICE connect and disconnect; taps on both views are ignored while false, and it
    * picks the activity result in endCall(true).
    */
   private boolean connected;
   /**
    * Set by the first reportError and not cleared in this class, so only one error dialog appears;
    * it also stops startConnection and makes the result RESULT_CANCELED.
    */
   private boolean errorShown;
   private AppRTCClient.RoomConnectionParameters roomParams;
   private Intent intent;
   PercentFrameLayout localVideoLayout;
   PercentFrameLayout remoteVideoLayout;
   // 本地视频左上角坐标
   private static int localVideoX = 73;
   private static int localVideoY = 75;
   /**
    * X, Y and this height are percentages of the parent layout, static so a dragged position
    * carries over to later helpers; the drag handler keeps X and Y within 0 to 75.
    */
   private static int localVideoHeight = 25;
   final Activity activity;
   ViewGroup localFrame;
   ViewGroup remoteFrame;
   final Handler handler = new Handler();
   /**
    * Created by the first setEffect with a non-null effect whose type is not 2, holding the latest
    * effect per type; LayoutUpdater reads the remote overlay from key 1.
    */
   HashMap<Integer, VideoEffect> effectsByType;
   /**
    * Dismissed and emptied by onPeerConnectionClosed.
    */
   final ArrayList<PopupWindow> popupWindows = new ArrayList<>(4);
   /**
    * True after a tap on the small view has sent the remote stream to localRenderer and the local
    * camera to remoteRenderer; mirroring, snapshots, shader targets and frame overlays all follow
    * it.
    */
   boolean videoSwapped = false;
   /**
    * Set when the capturer is created and after each camera switch; only the view showing the
    * local camera is mirrored, and only while this is true.
    */
   private boolean frontFacing = true;

   /**
    * Raw screen position of the last ACTION_DOWN and the touched view's screen origin at that
    * moment; -1 until the first press.
    */
   private float touchDownX = -1;
   private float touchDownY = -1;
   private float touchOffsetX = -1;
   private float touchOffsetY = -1;
   private boolean dragging = false;
   final MatchFlipPanel callSession;
   /**
    * Copied from the panel at construction; 0 is sent as the randomCall flag of the start-call
    * request, and any other value takes the friend-call branches of endCall and the error
    * callbacks.
    */
   int callType;

   public VideoChatViewHelper(Activity activity, Intent intent, MatchFlipPanel service, EglBase eglBase) {
      this.activity = activity;
      this.callSession = service;
      this.callType = service.callType;
      this.connected = false;
      this.signalingParams = null;
      this.scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
      this.intent = intent;
      this.eglBase = eglBase;

      int[] size = AppUtils.getScreenSizePixels(activity);
      // Height percent that makes the small view 3:4 (width:height) in pixels: with size[0] = 1080
      // and size[1] = 1920, 25 * 1080 / 1920 * 4 / 3 = 18.75, stored as 18; 18% of 1920 is about
      // 345 px against a 270 px width.
      localVideoHeight = (int) (25.0f * size[0] / size[1] * 4 / 3);
   }

   /**
    * An inactive helper only logs and hangs up; otherwise a non-cancelable dialog shows the
    * message, and its single button is handled by DialogCancelListener.
    */
   static void showError(final VideoChatViewHelper that, final String message) {
      if (!that.isActive) {
         Log.e("VideoChatViewHlpr", "Critical error: " + message);
         that.hangUp();
         return;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(that.activity);
      builder.setTitle(that.activity.getText(R.string.channel_error_title));
      builder.setMessage(message);
      builder.setCancelable(false);
      builder.setNeutralButton(R.string.ok, new DialogCancelListener(that));
      builder.create().show();
   }

   /**
    * Two passes over the device list: the first front-facing camera that yields a capturer wins,
    * then any other camera. frontFacing records the kind chosen; with no devices or no working
    * capturer the result is null.
    */
   private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
      final String[] deviceNames = enumerator.getDeviceNames();

      Logging.d("VideoChatViewHlpr", "Looking for front facing cameras.");
      for (String deviceName : deviceNames) {
         if (enumerator.isFrontFacing(deviceName)) {
            Logging.d("VideoChatViewHlpr", "Creating front facing camera capturer.");
            CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

            if (videoCapturer != null) {
               this.frontFacing = true;
               return videoCapturer;
            }
         }
      }

      Logging.d("VideoChatViewHlpr", "Looking for other cameras.");
      for (String deviceName : deviceNames) {
         if (!enumerator.isFrontFacing(deviceName)) {
            Logging.d("VideoChatViewHlpr", "Creating other camera capturer.");
            CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

            if (videoCapturer != null) {
               this.frontFacing = false;
               return videoCapturer;
            }
         }
      }

      return null;
   }

   /**
    * Errors while registering are only logged, so a failed snapshot leaves the call untouched; the
    * file and notification come later from SnapshotSaver.
    */
   private static void captureSnapshot(Activity activity, AHASurfaceViewRenderer surface, String fileName, boolean isRemote, SnapshotCallback callback) {
      try {
         surface.addFrameListener(new SnapshotSaver(fileName, activity, isRemote, callback), 1.0F);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The parameters are stored first because onLocalDescription, reached through the offer or
    * answer below, reads the initiator flag from signalingParams.
    */
   private void startPeerConnection(AppRTCClient.SignalingParameters settings) {
      long t1 = System.currentTimeMillis();
      this.signalingParams = settings;
      boolean captureToTexture = true;

      while (true) {
         VideoCapturer videoCapturer;
         boolean useCamera2;

         // Only in reportMode is a camera opened and are the proxies pointed at the renderers;
         // otherwise the connection is built with no capturer and the proxies keep their earlier
         // targets.
         if (this.callSession.reportMode) {
            this.localSink.setTarget(this.localRenderer);
            this.remoteSink.setTarget(this.remoteRenderer);
            this.localRenderer.setMirror(true);
            this.remoteRenderer.setMirror(false);
            useCamera2 = Camera2Enumerator.isSupported(this.activity) && this.intent.getBooleanExtra("org.appspot.apprtc.CAMERA2", true);

            if (useCamera2) {
               // Camera2 needs the texture-capture extra and API level M or higher.
               captureToTexture = this.intent.getBooleanExtra("org.appspot.apprtc.CAPTURETOTEXTURE", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
               if (captureToTexture) {
                  Logging.d("VideoChatViewHlpr", "Creating capturer using camera2 API.");
                  videoCapturer = createCameraCapturer(new Camera2Enumerator(this.activity));
               } else {
                  reportError(this.activity.getString(R.string.camera2_texture_only_error));
                  videoCapturer = null;
               }
            } else {
               Logging.d("VideoChatViewHlpr", "Creating capturer using camera1 API.");
               videoCapturer = createCameraCapturer(new Camera1Enumerator(this.intent.getBooleanExtra("org.appspot.apprtc.CAPTURETOTEXTURE", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M));
            }

            // The camera2 texture error has already been reported; the call goes on without a capturer.
            if (videoCapturer == null && captureToTexture) {
               reportError("Failed to open camera");
            }
         } else {
            videoCapturer = null;
         }

         // A new connection always starts unswapped, matching the proxy targets set in reportMode.
         this.videoSwapped = false;
         this.peerClient.createPeerConnection(this.localSink, this.remoteSink, videoCapturer, this.signalingParams);

         if (this.signalingParams.initiator) {
            // Create offer. Offer SDP will be sent to answering client in
            // PeerConnectionEvents.onLocalDescription event.
            this.peerClient.createOffer();
         } else {
            // If the room carried no offer, it arrives later through onRemoteDescription, which
            // creates the answer there.
            if (settings.offerSdp != null) {
               this.peerClient.setRemoteDescription(settings.offerSdp);
               // Create answer. Answer SDP will be sent to offering client in
               // PeerConnectionEvents.onLocalDescription event.
               this.peerClient.createAnswer();
            }
            // Room candidates are added only after any room offer has been applied.
            if (settings.iceCandidates != null) {
               // Add remote ICE candidates from room.
               for (IceCandidate iceCandidate : settings.iceCandidates) {
                  this.peerClient.addRemoteIceCandidate(iceCandidate);
               }
            }
         }
         return;
      }
   }

   /**
    * Shows a bubble with the message 58 dp above the bottom of the anchor's window. The
    * transparent background with outside touch enabled lets a touch outside close it; the returned
    * popup is the caller's to dismiss.
    */
   public static PopupWindow showHintPopup(final Activity activity, View anchor, String message) {
      PopupWindow popup = new PopupWindow(activity);
      popup.setAnimationStyle(R.style.PopupAnimation);

      TextView tipText = new TextView(activity);
      tipText.setBackgroundResource(R.drawable.hint_bubble);
      tipText.setGravity(Gravity.CENTER_VERTICAL);
      tipText.setText(message);
      tipText.setTextColor(Color.WHITE);

      LinearLayout container = new LinearLayout(activity);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      lp.bottomMargin = AppUtils.dipToPx(activity, 58);
      container.setOrientation(LinearLayout.VERTICAL);
      container.addView(tipText, lp);

      popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      popup.setOutsideTouchable(true);
      popup.setContentView(container);
      popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0); // 调用showAtLocation方法为PopupWindow设置所显示的位置

      return popup;
   }


   /**
    * Returns true when the bottom layout became visible, false when it was hidden; onClick uses
    * this to show or hide the chat view.
    */
   private boolean toggleBottomLayout() {
      View v = this.activity.findViewById(R.id.layout_bottom);

      if (v.getVisibility() != View.VISIBLE) {
         v.setVisibility(View.VISIBLE);
         return true;
      } else {
         v.setVisibility(View.GONE);
         return false;
      }
   }

   /**
    * The view showing the local camera mirrors only for a front camera, and the view showing the
    * remote stream never mirrors; swapping trades these roles between the two renderers.
    */
   private void updateMirror() {
      if (this.videoSwapped) {
         this.localRenderer.setMirror(false);
         this.remoteRenderer.setMirror(this.frontFacing);
      } else {
         this.localRenderer.setMirror(this.frontFacing);
         this.remoteRenderer.setMirror(false);
      }
   }

   /**
    * The remote view fills the parent with the chosen scaling; the small local view sits at the
    * stored percent position with aspect fit, so its whole picture stays visible.
    */
   private void updateLayout() {
      this.remoteVideoLayout.setPosition(0, 0, 100, 100);
      this.remoteRenderer.setScalingType(this.scalingType);
      this.localVideoLayout.setPosition(localVideoX, localVideoY, 25, localVideoHeight);
      this.localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

      this.localRenderer.requestLayout();
      this.remoteRenderer.requestLayout();
   }

   /**
    * Sleeps 450 ms on the calling thread before sending, so it belongs off the UI thread. If the
    * signaling client or parameters are still missing after the wait, the description is dropped.
    */
   public static void sendDescription(final VideoChatViewHelper helper, final SessionDescription sdp) {

      try {
         Thread.sleep(450);


         if (helper.signalingClient != null && helper.signalingParams != null) {
            if (helper.signalingParams.initiator) {
               helper.signalingClient.sendOfferSdp(sdp);
            } else {
               helper.signalingClient.sendAnswerSdp(sdp);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Like showHintPopup but with a top-left bubble and the report hint text, placed 2 dp from the
    * left edge at the given y.
    */
   public static PopupWindow showReportHint(final Activity activity, View anchor, int y) {
      PopupWindow popup = new PopupWindow(activity);
      popup.setAnimationStyle(R.style.PopupAnimation);

      TextView tipText = new TextView(activity);
      tipText.setBackgroundResource(R.drawable.hint_bubble_top_left);
      tipText.setGravity(Gravity.CENTER_VERTICAL);
      tipText.setText(R.string.report_hint);
      tipText.setTextColor(Color.WHITE);

      LinearLayout container = new LinearLayout(activity);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      container.setOrientation(LinearLayout.VERTICAL);
      container.addView(tipText, lp);

      popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      popup.setOutsideTouchable(true);
      popup.setContentView(container);
      popup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, AppUtils.dipToPx(activity, 2), y); // 调用showAtLocation方法为PopupWindow设置所显示的位置

      return popup;
   }


   /**
    * Does nothing after an error dialog or once the peer client is gone. Otherwise it lays out the
    * views, tells the peer about cached effects, stamps lastActiveTime, sends the start-call
    * request off the UI thread, shows the controls and schedules the two hints.
    */
   static void startConnection(VideoChatViewHelper that) {
      try {
         long t1 = System.currentTimeMillis();

         if (that.peerClient != null && !that.errorShown) {
            that.updateLayout();

            if (that.callSession.currentUser != null) {
               JSONObject effectData = AppPreferences.getJsonCache(that.activity, "live.alohanow");

               // The effect event goes only when a user is known and the cached list is non-empty;
               // a failure to build or send it is logged and the rest still runs.
               if (effectData != null && effectData.length() > 0) {
                  JSONObject k = new JSONObject();

                  try {
                     k.put("e", "aha");
                     k.put("k", "effect");
                     k.put("gt", AppPreferences.getJsonCache(that.activity, "live.alohanow"));

                     EventData event = EventData.wrap(k);

                     // Send effect data next
                     that.signalingClient.sendEvent(event);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }

            // endCall computes the call duration from this stamp.
            that.callSession.lastActiveTime = System.currentTimeMillis();
            final String sessionId = that.callSession.getSessionId();
            final Buddy user = that.callSession.currentUser;
            // Both hint runnables are dropped if onPeerConnectionClosed clears the handler before
            // their delay (10 s here, 5 s below) ends.
            that.handler.postDelayed(new TranslationHintRunnable(that, sessionId, user), 10000);

            // Send match room request
            String buddyId = null;

            if (user != null) {
               buddyId = user.buddyId;
            }

            final boolean acceptMale = AppPreferences.getGender(that.activity) != 2;
            final Context context = that.activity;
            final String sessionId1 = sessionId;
            final boolean randomCall = that.callType == 0;
            final String matchUid = buddyId;

            final UpdateListener callListener = new PointsChangedListener(that);

            // Sent only when the connection check passes, and run on the shared executor rather
            // than the UI thread.
            if (ConnectionState.checkConnection(context, callListener)) {
               ChatCache.executor.execute(() -> {
                  StartCallRequest.startCall(context, sessionId1, randomCall, acceptMale, matchUid, callListener);
               });
            }

            // From here the local view can be dragged, and a friend end request is no longer
            // flagged as bad data.
            that.callStarted = true;
            ((MatchViewCallback) (that.activity)).showBottomControls();

            that.handler.postDelayed(new ReportHintRunnable(that), 5000);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns the call length in seconds. Hiding the controls and frames is posted to the UI thread
    * and may run after the teardown below. Friend calls always report through FriendEndRequest;
    * type-0 calls report only when finish is true. The clients, renderers and audio are then
    * released; finish=true ends the activity, false clears connection state so bindViews can start
    * again.
    */
   public final int endCall(boolean finish) {
      this.activity.runOnUiThread(new Runnable() {
         @Override
         public final void run() {
            try {
               activity.findViewById(R.id.bt_zan).setVisibility(View.GONE);

               if (callSession.chatView != null) {
                  if (callSession.isBottomPanelVisible()) {
                     callSession.toggleBottomPanel();
                  }

                  if (callSession.isChatVisible()) {
                     callSession.toggleChatView();
                  }
               }

               if (localFrame != null) {
                  localFrame.setVisibility(View.INVISIBLE);
               }

               if (remoteFrame != null) {
                  remoteFrame.setVisibility(View.INVISIBLE);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });

      int duration = 0;
      final Buddy user = this.callSession.currentUser;
      final String sessionId = this.callSession.getSessionId();

      if (sessionId != null && this.callSession.currentUser != null) {
         // Example: 61,500 ms since lastActiveTime gives 61,500 / 1000 + 1 = 62 seconds; without a
         // stamp the duration stays 0.
         if (this.callSession.lastActiveTime > 0) {
            // Always add 1 second to duration
            duration = (int) ((System.currentTimeMillis() - this.callSession.lastActiveTime) / 1000 + 1);
         }

         if (this.callType != 0) {
            // Send request to complete friend call
            final Activity activity = this.activity;
            final String matchSessionId = this.callSession.getSessionId();
            final String matchUid = this.callSession.currentUser.buddyId;
            // A friend call that never reached startConnection is reported as bad data.
            final boolean badData = !callStarted;

            ChatCache.executor.execute(() -> {
               FriendEndRequest.sendFriendEnd(activity, matchSessionId, matchUid, badData);
            });
         } else {
            if (finish) {
               EndCallRequest.endCall(this.activity, sessionId, duration, false, null);
            }
         }
      } else if (sessionId != null) {
         // Without a current user, a type-0 call still reports an end, with duration 0.
         if (this.callType == 0) {
            if (finish) {
               EndCallRequest.endCall(this.activity, sessionId, 0, false, null);
            }
         }
      }

      // Stop everything
      if (finish) {
         // Cleared before the clients close, so anything reading isActive during teardown, such as
         // showError or the type-0 error callbacks, treats the call as over.
         this.isActive = false;
      }

      // Destroy socket
      if (this.signalingClient != null) {
         // Each client is nulled after release, so later callbacks that check for null skip their
         // work and a second endCall does nothing here.
         this.signalingClient.disconnectFromRoom();
         this.signalingClient = null;
      }

      if (this.peerClient != null) {
         this.peerClient.close();
         this.peerClient = null;
      }

      if (this.localRenderer != null) {
         this.localRenderer.release();
         this.localRenderer = null;
      }

      if (this.remoteRenderer != null) {
         this.remoteRenderer.release();
         this.remoteRenderer = null;
      }

      if (this.audioManager != null) {
         try {
            // An IllegalArgumentException from stopping audio is only logged; the reference is
            // still dropped.
            this.audioManager.stop();
         } catch (IllegalArgumentException ignored) {
            ignored.printStackTrace();
         }
         this.audioManager = null;
      }

      if (finish) {
         // RESULT_OK only when ICE had connected and no error dialog was shown.
         if (this.connected && !this.errorShown) {
            this.activity.setResult(Activity.RESULT_OK);
         } else {
            this.activity.setResult(Activity.RESULT_CANCELED);
         }

         this.activity.finish();
      } else {
         // The activity stays open; connection state is cleared so the next bindViews starts
         // fresh.
         this.connected = false;
         this.signalingParams = null;
         this.roomParams = null;
         this.peerParams = null;
      }

      // Store Call History
      if (this.callType == 0 && this.callSession.currentUser != null) {
         if (!BitmapCache.loadedKeys.contains(sessionId)) {
            // user was read before currentUser is cleared below, so the row still names this
            // call's buddy; no row is written when sessionId is already in BitmapCache.loadedKeys.
            long created = System.currentTimeMillis();
            ContentResolver contentResolver = this.activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("hino", user.buddyId);
            values.put("name", user.getMaskedName());
            values.put("created", created);
            values.put("title", user.getStatusText());
            values.put("l", Boolean.FALSE);
            values.put("img", user.imageUrl);
            values.put("gender", user.gender);
            values.put("r", Boolean.FALSE);
            values.put("dur", duration);
            values.put("type", 0);
            contentResolver.insert(MatchHistoryContract.CONTENT_URI, values);
         }
      }

      this.callSession.currentUser = null;
      return duration;
   }

   /**
    * Does nothing without a session id; otherwise ends the call with finish=true before clearing
    * user and session, because endCall reads both.
    */
   public final void hangUp() {
      if (this.callSession.getSessionId() == null) {
         return;
      } else {
         this.endCall(true);

         this.callSession.setCurrentUser(null);
         this.callSession.setSession(null, null);
      }
   }

   /**
    * Needs both renderers, which endCall releases. Each snapshot follows its stream, not its view:
    * when swapped, the local file ("ls" name, isRemote false) is taken from remoteRenderer.
    */
   public final void captureSnapshots(SnapshotCallback callback) {
      if (localRenderer != null && remoteRenderer != null) {
         if (this.videoSwapped) {
            captureSnapshot(this.activity, this.remoteRenderer, "ls" + SystemClock.uptimeMillis(), false, callback);
            captureSnapshot(this.activity, this.localRenderer, "rs" + SystemClock.uptimeMillis(), true, callback);
         } else {
            captureSnapshot(this.activity, this.localRenderer, "ls" + SystemClock.uptimeMillis(), false, callback);
            captureSnapshot(this.activity, this.remoteRenderer, "rs" + SystemClock.uptimeMillis(), true, callback);
         }
      }

   }

   /**
    * The target renderer is the one now showing the remote stream. null resets it to NoEffect;
    * type 0 swaps its shader (NoEffect without a filter), type 1 redraws the remote frame overlay
    * with a callback, and type 2 runs a BackgroundTask on the UI thread.
    */
   public final void setEffect(final boolean isLocal, VideoEffect effect) {
      final AHASurfaceViewRenderer renderer;

      if (this.videoSwapped) {
         renderer = localRenderer;
      } else {
         renderer = remoteRenderer;
      }

      if (effect != null && effect.getType() != 2) {
         if (this.effectsByType == null) {
            this.effectsByType = new HashMap<>();
         }

         this.effectsByType.put(effect.getType(), effect);
      }

      // 全部清空
      if (effect == null) {
         if (renderer != null) {
            renderer.updateShader(new NoEffect());
         }
         return;
      }

      final int type = effect.getType();

      if (type == 0) {
         if (renderer != null) {
            final ShaderEffect filter = effect.getFilter();

            if (filter != null) {
               renderer.updateShader(filter);
            } else {
               renderer.updateShader(new NoEffect());
            }
         }
      } else if (type == 1) {
         // Maps to LayoutUpdater with updateLocal false, updateRemote true and the callback on.
         this.updateVideoViews(false, true, true);
      } else if (type == 2) {
         activity.runOnUiThread(new BackgroundTask(activity, effect, effect.variant));
      }
   }

   /**
    * Returns the current choice even without an audio manager, in which case nothing changes.
    */
   public final AppRTCAudioManager.AudioDevice toggleAudioDevice() {
      if (this.audioManager != null) {
         if (AppRTCAudioManager.AudioDevice.SPEAKER_PHONE.equals(this.selectedAudioDevice)) {
            this.selectedAudioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
         } else {
            this.selectedAudioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
         }

         this.audioManager.setDefaultAudioDevice(this.selectedAudioDevice);
      }

      return this.selectedAudioDevice;
   }

   /**
    * Reapplies the layout with the current drag position, stretches the local frame overlay to its
    * parent and redraws the local overlay without a callback; the drag handler calls it on every
    * move past the threshold.
    */
   public final void layoutFullScreen() {
      this.remoteVideoLayout.setPosition(0, 0, 100, 100);
      this.remoteRenderer.setScalingType(this.scalingType);
      ViewGroup.LayoutParams lp = this.localFrame.getLayoutParams();
      this.localVideoLayout.setPosition(localVideoX, localVideoY, 25, localVideoHeight);
      this.localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
      lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
      lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
      updateVideoViews(true, false, false);
      this.localFrame.setLayoutParams(lp);
      this.localFrame.requestLayout();
      this.localRenderer.requestLayout();
      this.remoteRenderer.requestLayout();
   }

   /**
    * A previous binding is ended with finish=false so the activity survives. Then: find views,
    * init renderers with first-frame hooks, set touch handling and layout, build parameters from
    * the intent, create the peer client and factory, connect and start audio, store the session,
    * and apply cached effects locally.
    */
   public final void bindViews(View view) {
      // Kill existing connections
      if (this.localRenderer != null) {
         this.endCall(false);
      }

      this.localRenderer = view.findViewById(R.id.local_video_view);
      this.remoteRenderer = view.findViewById(R.id.remote_video_view);
      this.localVideoLayout = view.findViewById(R.id.local_video_layout);
      this.remoteVideoLayout = view.findViewById(R.id.remote_video_layout);
      this.localFrame = view.findViewById(R.id.iv_frame_local);
      this.remoteFrame = view.findViewById(R.id.iv_frame_remote);

      // Init listeners
      this.localRenderer.setOnClickListener(this);
      this.remoteRenderer.setOnClickListener(this);

      this.localRenderer.init(this.eglBase.getEglBaseContext(), new AHAGlRectDrawer(), new BackgroundHolder() {
         public final void onFirstFrameRendered() {
            // The first local frame redraws the local overlay with a callback, then posts a reset
            // through this holder.
            updateVideoViews(true, false, true);

            if (localRenderer != null) {
               localRenderer.post(new ResetBackgroundRunnable(this));
            }
         }

         public final void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
         }
      });
      this.remoteRenderer.init(this.eglBase.getEglBaseContext(), new AHAGlRectDrawer(), new OverlayHolder() {
         public final void onFirstFrameRendered() {
            // Same for the remote side, redrawing only the remote overlay.
            updateVideoViews(false, true, true);
            if (remoteRenderer != null) {
               remoteRenderer.post(new ResetOverlayBackgroundRunnable(this));
            }
         }

         public final void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
         }
      });
      // Draws the small local surface above the full-screen remote surface.
      this.localRenderer.setZOrderMediaOverlay(true);

      int[] size = AppUtils.getScreenSizePixels(this.activity);
      this.localRenderer.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public final boolean onTouch(View v, MotionEvent event) {
            // Dragging is off until startConnection has run; returning false lets the click
            // listener handle taps.
            if (!callStarted) {
               return false;
            }

            int what = event.getAction();
            float rawX = event.getRawX();
            float rawY = event.getRawY();

            if (what == MotionEvent.ACTION_DOWN) {
               touchDownX = event.getRawX();
               touchDownY = event.getRawY();
               // Raw minus view-relative position gives the view's top-left on screen at press
               // time.
               touchOffsetX = touchDownX - event.getX();
               touchOffsetY = touchDownY - event.getY();
               dragging = false;
            } else if (what == MotionEvent.ACTION_MOVE) {

               if (touchDownX > 0 && touchDownY > 0) {
                  float distX = touchDownX - rawX;
                  float distY = touchDownY - rawY;
                  int px = 5;

                  // A move counts as a drag only past 35 px (5 * 7) on either axis, so small
                  // jitters stay taps.
                  if (!dragging && (Math.abs(distX) > px * 7 || Math.abs(distY) > px * 7)) {
                     dragging = true;
                  }

                  if (dragging) {
                     // 判断是否有效坐标
                     localVideoX = Math.max(Math.min((int) ((touchOffsetX - distX) * 100 / size[0]), 100 - 25), 0);
                     localVideoY = Math.max(Math.min((int) ((touchOffsetY - distY) * 100 / size[1]), 100 - 25), 0);

                     layoutFullScreen();
                     // Returning true during a drag, and on the release that ends it, keeps the
                     // gesture from also counting as a click.
                     return true;
                  }
               }
            } else if (what == MotionEvent.ACTION_UP) {
               if (dragging) {
                  return true;
               }
            }

            return false;
         }
      });
      // 初始化定义视图
      this.updateLayout();

      Intent intent = this.intent;
      Uri roomUri = intent.getData();

      // Every extra has a default, but the intent data must be present because its string form
      // becomes the room URL.
      final String roomId = intent.getStringExtra("org.appspot.apprtc.ROOMID");
      int videoWidth = intent.getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0);
      int videoHeight = intent.getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0);
      int videoFps = intent.getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0);
      boolean enableVideoFecKey = intent.getBooleanExtra("org.appspot.apprtc.FLEXFEC", false);
      int videoBitrate = intent.getIntExtra("org.appspot.apprtc.VIDEO_BITRATE", 0);
      String videoCodec = intent.getStringExtra("org.appspot.apprtc.VIDEOCODEC");

      boolean hwCodecAcceleration = intent.getBooleanExtra("org.appspot.apprtc.HWCODEC", true);
      int audioBitrate = intent.getIntExtra("org.appspot.apprtc.AUDIO_BITRATE", 0);
      String audioCodec = intent.getStringExtra("org.appspot.apprtc.AUDIOCODEC");
      boolean noAudioProcessing = intent.getBooleanExtra("org.appspot.apprtc.NOAUDIOPROCESSING", false);
      boolean aecDump = intent.getBooleanExtra("org.appspot.apprtc.AECDUMP", false);
      boolean saveInputAudioToFile = intent.getBooleanExtra("org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE", false);
      boolean useOpenSLES = intent.getBooleanExtra("org.appspot.apprtc.OPENSLES", false);
      boolean disableBuiltInAEC = intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", false);
      boolean disableBuiltInAGC = intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", false);
      boolean disableBuiltInNS = intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", false);
      boolean disableWebRtcAGCAndHPF = intent.getBooleanExtra("org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", false);
      boolean enableRtcEventLog = intent.getBooleanExtra("org.appspot.apprtc.ENABLE_RTCEVENTLOG", false);
      PeerConnectionClient.DataChannelParameters dataChannelParameters = null;

      // A data channel is set up unless the extra disables it; -1 is the default for both
      // retransmit limits and the id.
      if (intent.getBooleanExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", true)) {
         String protocol = "";
         if (intent.hasExtra("org.appspot.apprtc.PROTOCOL")) {
            protocol = intent.getStringExtra("org.appspot.apprtc.PROTOCOL");
         }

         dataChannelParameters = new PeerConnectionClient.DataChannelParameters(intent.getBooleanExtra("org.appspot.apprtc.ORDERED", true), intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS_MS", -1), intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS", -1), protocol, intent.getBooleanExtra("org.appspot.apprtc.NEGOTIATED", false), intent.getIntExtra("org.appspot.apprtc.ID", -1));
      }

      this.peerParams = new PeerConnectionClient.PeerConnectionParameters(intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true), false, false, videoWidth, videoHeight, videoFps, videoBitrate, videoCodec, hwCodecAcceleration, enableVideoFecKey, audioBitrate, audioCodec, noAudioProcessing, aecDump, saveInputAudioToFile, useOpenSLES, disableBuiltInAEC, disableBuiltInAGC, disableBuiltInNS, disableWebRtcAGCAndHPF, enableRtcEventLog, dataChannelParameters);
      this.peerClient = new PeerConnectionClient(this.activity.getApplicationContext(), this.eglBase, this.peerParams, this);
      PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

      // The factory exists before the room connection, so it is ready when onConnectedToRoom
      // creates the peer connection.
      this.peerClient.createPeerConnectionFactory(options);

      this.signalingClient = new WebSocketRTCClient(this);
      this.roomParams = new AppRTCClient.RoomConnectionParameters(roomUri.toString(), roomId, false);
      if (this.signalingClient == null) {
         Log.e("VideoChatViewHlpr", "AppRTC client is not allocated for a call.");
      } else {
         this.callStartTime = System.currentTimeMillis();
         this.activity.getString(R.string.connecting_to, this.roomParams.roomUrl);
         // Results return through onConnectedToRoom and the other signaling callbacks; audio
         // routing starts right after and reports device and proximity changes to its two
         // listeners.
         this.signalingClient.connectToRoom(this.roomParams);
         this.audioManager = AppRTCAudioManager.create(this.activity);
         this.audioManager.start(new AudioDeviceChangedListener(this), new ProximityListener(this));
      }

      // Store session info
      this.callSession.setSession(roomId, this.signalingClient);

      JSONObject effectJson = AppPreferences.getJsonCache(this.activity, "live.alohanow");
      ArrayList<VideoEffect> effects = (ArrayList<VideoEffect>) VideoEffect.parseList(this.activity, effectJson);

      // Cached effects apply only to the local side: type 0 as the local shader, type 1 as the
      // local frame overlay with an EffectListener that can reapply it.
      for (int i = 0, size2 = effects.size(); i < size2; i++) {
         VideoEffect effect = effects.get(i);
         final int type = effect.getType();

         if (type == 0) {
            this.localRenderer.updateShader(effect.getFilter());
         } else if (type == 1) {
            effect.applyToView(this.activity, this.localFrame, this.callType == 0, new EffectListener(this, effect));
         }
      }
   }

   public final void onCallHangUp() {
      this.hangUp();
   }

   /**
    * On success, frontFacing and mirroring are updated on the UI thread; switch errors are
    * ignored.
    */
   public final void onCameraSwitch() {
      if (this.peerClient != null) {
         this.peerClient.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            public final void onCameraSwitchDone(final boolean isFrontFacing) {
               activity.runOnUiThread(new Runnable() {
                  public final void run() {
                     frontFacing = isFrontFacing;
                     updateMirror();
                  }
               });
            }

            public final void onCameraSwitchError(String errorDescription) {
            }
         });
      }

   }

   public final void onCaptureFormatChange(int width, int height, int framerate) {
      if (this.peerClient != null) {
         this.peerClient.changeCaptureFormat(width, height, framerate);
      }

   }

   /**
    * Type-0 calls pass the close to the activity as remote event 1, only while active, so the
    * activity must then be a MatchFlipActivity; other call types hang up.
    */
   public final void onChannelClose() {
      this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            if (callType == 0) {
               if (isActive) {
                  ((MatchFlipActivity) activity).handleRemoteEvent(1, null);
               }
            } else {
               hangUp();
            }
         }
      });
   }

   /**
    * Same split as onChannelClose with event code 2 and the description; other call types go
    * through reportError.
    */
   public final void onChannelError(final String description) {
      if (callType == 0) {
         if (isActive) {
            this.activity.runOnUiThread(new Runnable() {
               @Override
               public final void run() {
                  ((MatchFlipActivity) activity).handleRemoteEvent(2, description);
               }
            });
         }
      } else {
         reportError(description);
      }
   }

   public final void onClick(View view) {
      int id = view.getId();

      // Once connected, a remote tap first closes an open input panel or chat, hiding the keyboard
      // and toggling the bottom layout, and stops there. Otherwise the bottom layout toggles and
      // chat follows: shown (bottom panel hidden) when the layout appears, hidden when it goes.
      if (id == R.id.remote_video_view) {
         if (!this.connected) return;

         if (this.callSession.inputPanel != null) {
            if (this.callSession.inputPanel.isPanelShowing()) {
               this.callSession.inputPanel.togglePanel();
               AppUtils.hideKeyboard(this.activity, this.callSession.messageInput);

               this.callSession.toggleChatView();
               this.toggleBottomLayout();
               return;
            } else if (this.callSession.isChatVisible()) {
               this.callSession.toggleChatView();
               this.toggleBottomLayout();
               AppUtils.hideKeyboard(this.activity, this.callSession.messageInput);
               return;
            }
         }

         // If pressing down on remote view, split into a toggle operation among three choices
         if (this.toggleBottomLayout()) {
            // Show chat panel
            if (this.callSession.chatView != null) {
               if (!this.callSession.isChatVisible()) {
                  // Show chat screen
                  this.callSession.toggleChatView();

                  // Hide button panel (if needed)
                  if (this.callSession.isBottomPanelVisible()) {
                     this.callSession.toggleBottomPanel();
                  }
               }
            }
         } else {
            // Hide chat panel
            if (this.callSession.chatView != null) {
               if (this.callSession.isChatVisible()) {
                  this.callSession.toggleChatView();
               }
            }
         }

      } else if (id == R.id.local_video_view) {
         // Tap the small view to swap the two screens
         if (!this.connected) return;
         // Swapping works only in reportMode, the only mode in which the proxies get renderer
         // targets.
         if (!this.callSession.reportMode) return;

         // Example: unswapped, a tap gives lastSwapped true, so the local camera renders on
         // remoteRenderer and the remote stream on localRenderer; shaders are exchanged too, so
         // each effect stays with its stream.
         boolean lastSwapped = !this.videoSwapped;

         this.localSink.setTarget(lastSwapped ? this.remoteRenderer : this.localRenderer);
         this.remoteSink.setTarget(lastSwapped ? this.localRenderer : this.remoteRenderer);
         this.localRenderer.setMirror(!lastSwapped);
         this.remoteRenderer.setMirror(lastSwapped);
         this.videoSwapped = lastSwapped;
         // Sets the final mirror flags from the new videoSwapped and frontFacing.
         this.updateMirror();

         ShaderEffect swapped = this.remoteRenderer.getCurrentEffect();
         ShaderEffect normal = this.localRenderer.getCurrentEffect();
         this.localRenderer.updateShader(swapped);
         this.remoteRenderer.updateShader(normal);
         this.updateVideoViews(true, true, true);
      }
   }

   /**
    * Exceptions while building the peer connection are only logged.
    */
   public final void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
      try {
         this.startPeerConnection(params);
      } catch (Exception ignored) {
         ignored.printStackTrace();
      }
   }

   /**
    * Local candidates are forwarded only while the signaling client exists; after endCall they are
    * dropped.
    */
   public final void onIceCandidate(IceCandidate candidate) {
      if (this.signalingClient != null) {
         this.signalingClient.sendLocalIceCandidate(candidate);
      }

   }

   public final void onIceCandidatesRemoved(IceCandidate[] candidates) {
      if (this.signalingClient != null) {
         this.signalingClient.sendLocalIceCandidateRemovals(candidates);
      }

   }

   /**
    * On the UI thread connected is set first, so taps work by the time startConnection shows the
    * controls.
    */
   public final void onIceConnected() {
      final long delta = System.currentTimeMillis() - this.callStartTime;

      this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            connected = true;

            startConnection(VideoChatViewHelper.this);
         }
      });
   }

   public final void onIceDisconnected() {
      this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            connected = false;
         }
      });
   }

   /**
    * Sends the offer or answer directly when signaling parameters are known; otherwise a
    * DispatchTask on the shared executor takes it. A video bitrate cap above 0 is then applied,
    * with failures only logged.
    */
   public final void onLocalDescription(final SessionDescription sdp) {
      long start = System.currentTimeMillis();

      if (this.signalingClient != null) {
         if (this.signalingParams != null) {
            if (this.signalingParams.initiator) {
               this.signalingClient.sendOfferSdp(sdp);
            } else {
               this.signalingClient.sendAnswerSdp(sdp);
            }
         } else {
            ChatCache.executor.execute(new DispatchTask(this, sdp, 2));
         }
      }

      try {
         if (this.peerParams.videoMaxBitrate > 0) {
            int maxBitrate = this.peerParams.videoMaxBitrate;
            this.peerClient.setVideoMaxBitrate(maxBitrate);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Tells a MatchFlipActivity whether the helper is still active, then drops all pending handler
    * posts, including the hints, before posting the popup cleanup, so the cleanup itself is not
    * removed.
    */
   public final void onPeerConnectionClosed() {
      if (this.activity instanceof MatchFlipActivity) {
         ((MatchFlipActivity) this.activity).sendMatchRequest(this.isActive);
      }

      try {
         this.handler.removeCallbacksAndMessages(null);
         this.handler.post(new Runnable() {
            public final void run() {
               for (PopupWindow popupWindow : popupWindows) {
                  try {
                     popupWindow.dismiss();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

               popupWindows.clear();
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Same split as onChannelError, with event code 3.
    */
   public final void onPeerConnectionError(final String description) {
      if (callType == 0) {
         if (isActive) {
            this.activity.runOnUiThread(new Runnable() {
               public final void run() {
                  try {
                     ((MatchFlipActivity) activity).handleRemoteEvent(3, description);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            });
         }
      } else {
         reportError(description);
      }
   }

   public final void onPeerConnectionStatsReady(StatsReport[] reports) {
   }

   /**
    * The answering side creates its answer right after the remote offer is applied; either side
    * then resets the activity timer on the UI thread. signalingParams must already be set by
    * onConnectedToRoom; any exception is logged.
    */
   public final void onRemoteDescription(final SessionDescription sdp) {
      long start = System.currentTimeMillis();

      try {
         if (this.peerClient == null) {
            Log.e("VideoChatViewHlpr", "Received remote SDP for non-initilized peer connection.");
            return;
         }

         this.peerClient.setRemoteDescription(sdp);
         if (!this.signalingParams.initiator) this.peerClient.createAnswer();
         this.activity.runOnUiThread(new Runnable() {
            public final void run() {
               try {
                  ((MatchViewCallback) activity).resetTimer();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void onRemoteIceCandidate(final IceCandidate candidate) {
      try {
         // Candidates arriving before bindViews created the peer client, or after endCall, are
         // logged and dropped.
         if (this.peerClient == null) {
            Log.e("VideoChatViewHlpr", "Received ICE candidate for a non-initialized peer connection.");
            return;
         }

         this.peerClient.addRemoteIceCandidate(candidate);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
      if (this.peerClient == null) {
         Log.e("VideoChatViewHlpr", "Received ICE candidate removals for a non-initialized peer connection.");
         return;
      }

      this.peerClient.removeRemoteIceCandidates(candidates);
   }

   /**
    * Flips the microphone only while a peer client exists and returns the resulting state.
    */
   public final boolean onToggleMic() {
      if (this.peerClient != null) {
         // toggle local microphone
         this.micEnabled = !this.micEnabled;
         this.peerClient.setAudioEnabled(this.micEnabled);
      }

      return this.micEnabled;
   }

   /**
    * Only the remote view takes the new scaling; updateLayout keeps the local view on aspect fit.
    */
   public final void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
      this.scalingType = scalingType;
      this.updateLayout();
   }

   public final void onWebSocketMessage(String type, JSONObject jsonMsg) {
      this.callSession.onServerEvent(type, jsonMsg);
   }

   /**
    * The check and set both run on the UI thread, so two errors reported together still yield one
    * dialog.
    */
   private void reportError(final String description) {
      this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            if (!errorShown) {
               errorShown = true;
               showError(VideoChatViewHelper.this, description);
            }
         }
      });
   }

   /**
    * Argument order differs from LayoutUpdater's: reload becomes updateLocal, forceReload becomes
    * updateRemote, and forced turns the callback on.
    */
   final void updateVideoViews(boolean reload, boolean forceReload, boolean forced) {
      this.activity.runOnUiThread(new LayoutUpdater(this, forced, reload, forceReload));
   }

   /**
    * setTarget and onFrame share one lock, so setTarget waits for a frame in delivery to finish; a
    * null target drops frames.
    */
   private static final class SinkProxy implements VideoSink {
      private VideoSink value;

      public final synchronized void setTarget(VideoSink target) {
         this.value = target;
      }

      public final synchronized void onFrame(VideoFrame frame) {
         if (this.value != null) this.value.onFrame(frame);
      }
   }

   /**
    * Declares no methods; SnapshotNotifier casts it to a concrete listener to deliver the saved
    * path.
    */
   public interface SnapshotCallback {}

   /** Renderer events of the local view; the reset runnable reaches the helper through it. */
   abstract class BackgroundHolder implements RendererCommon.RendererEvents {
      final VideoChatViewHelper helper = VideoChatViewHelper.this;
   }

   /** Renderer events of the remote view. */
   abstract class OverlayHolder implements RendererCommon.RendererEvents {
      final VideoChatViewHelper helper = VideoChatViewHelper.this;
   }
}
