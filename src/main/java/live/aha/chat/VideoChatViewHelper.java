/*
 * Runs one WebRTC video call inside a host activity. bindViews finds and prepares the renderer
 * views, builds peer connection parameters from intent extras and joins the signaling room. From
 * then on the signaling and peer-connection callbacks drive connectCall and the SDP and ICE
 * exchange, and onIceConnected leads to startCall. Local and remote video pass through two
 * forwarding sinks whose targets are swapped when the small preview is tapped; shader filters and
 * overlay frames are placed per renderer according to that swap. disconnect and endCall tear the
 * call down, report its length, and then either finish the activity or reset for another bind.
 */
package live.aha.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import java.util.List;

import app.api.EndCallRequest;
import app.api.StartCallRequest;
import app.call.AvatarManager;
import app.call.BuddyStore;
import app.call.CallStateRunnable;
import app.call.DispatchRunnable;
import app.call.DispatchTask;
import app.call.MatchFlipResultListener;
import app.call.FilterPanel;
import app.call.RelaxAnimHelper;
import app.request.ConnectionState;
import check.CustomMessageTask;
import app.common.AppPreferences;
import app.core.BitmapCache;
import app.core.EventData;
import app.core.VideoEffect;
import app.filters.AppUtils;
import app.filters.NoEffect;
import app.filters.ShaderEffect;
import app.chat.gift.BaseCallHost;
import app.chat.gift.BaseMatchView;
import app.chat.gift.CallHostActivity;
import app.recycler.ui.UpdateListener;
import app.model.Buddy;
import app.model.BuddySnapshot;
import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.CallFragment;
import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.PercentFrameLayout;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.webrtc.AHAEglRenderer;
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
import app.main.BackgroundTask;

public final class VideoChatViewHelper extends BaseCallHost implements CallFragment.OnCallEvents,
    AppRTCClient.SignalingEvents,
    PeerConnectionClient.PeerConnectionEvents,
    View.OnClickListener {
   private static final String TAG = "VideoChatViewHlpr";

   /**
    * Percent position of the local preview inside its PercentFrameLayout: 100 - 25 - 2 = 73 puts a
    * 25%-wide preview 2% from the right edge. These values are static, so they outlive a helper
    * instance, and a position dragged in one call is reused by applyLayout in the next.
    */
   private static int localX = 100 - 25 - 2;
   private static int localY = 75;
   /**
    * Preview height as a percent of the parent. The constructor overwrites it for the current
    * screen, and every instance shares the result.
    */
   private static int localSize = 25;
   public AHASurfaceViewRenderer localRenderer;
   public AHASurfaceViewRenderer remoteRenderer;
   private PercentFrameLayout localLayout;
   private PercentFrameLayout remoteLayout;
   /**
    * Package-private because EffectUpdateRunnable reapplies overlay effects onto this frame.
    */
   ViewGroup localFrame;
   private ViewGroup remoteFrame;
   public RendererCommon.ScalingType scalingType;
   /**
    * These sinks are handed to the peer connection once, in connectCall. onClick only changes
    * where they forward frames, which swaps the streams between the two views without touching the
    * connection.
    */
   private final ForwardingVideoSink localSink = new ForwardingVideoSink();
   private final ForwardingVideoSink remoteSink = new ForwardingVideoSink();
   public PeerConnectionClient peerConnection = null;

   private AppRTCAudioManager audioManager = null;
   /**
    * Stamped just before the room connection starts; onIceConnected measures from it.
    */
   public long callStartTime = 0;
   private boolean micEnabled = true;
   private AppRTCClient.RoomConnectionParameters roomParams;
   AppRTCAudioManager.AudioDevice audioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
   private PeerConnectionClient.PeerConnectionParameters peerParams;
   /**
    * Set on the UI thread in onIceConnected. Taps on either video view are ignored until it is
    * true, and disconnect uses it to choose the activity result.
    */
   private boolean iceConnected;
   /**
    * Set by the first reportError, so only one error is surfaced. startCall is skipped while it is
    * set, and clearClosingFlag resets it.
    */
   private boolean closing;
   /**
    * Set by startCall; the preview can be dragged only after that.
    */
   private boolean started = false;
   final Handler handler = new Handler();
   /**
    * Hint popups shown during the call, kept so dismissPopups can close any that are still open.
    */
   final ArrayList<PopupWindow> popupWindows = new ArrayList<>(4);
   private Intent intent;
   /**
    * True while the local stream is drawn in the full-screen view and the remote stream in the
    * preview. It decides mirroring, which frame gets which overlay, and which renderer applyEffect
    * targets.
    */
   private boolean localIsRemoteSwapped = false;
   private boolean frontFacing = true;
   private WebSocketRTCClient signalingClient;
   /**
    * Drag state for the preview: the raw screen position at ACTION_DOWN and the preview's
    * on-screen top-left derived from it. A value of -1 means no touch has been recorded yet.
    */
   private float touchRawX = -1;
   private float touchRawY = -1;
   private float dragOffsetX = -1;
   private float dragOffsetY = -1;
   private boolean dragging = false;
   /**
    * Copied from the session. A value of 0 is passed on as the caller flag, and the error and
    * disconnect callbacks branch on it.
    */
   int callRole;
   final MatchFlipChatView session;

   private AppRTCClient.SignalingParameters signalingParams;
   private EglBase eglBase;
   final Activity activity;
   /**
    * Holds effects applied with applyEffect(forLocal = true), keyed by effect type, so a new
    * effect replaces the old one of the same type. Type 2 is never stored. The map is created
    * lazily, so it may be null.
    */
   private HashMap<Integer, VideoEffect> effects;

   /**
    * Both methods lock the sink, so a frame is never forwarded while its target is being replaced.
    * With no target, frames are dropped.
    */
   private static final class ForwardingVideoSink implements VideoSink {
      private VideoSink target;

      @Override
      synchronized public void onFrame(VideoFrame videoFrame) {
         if (target == null) {
            return;
         }

         target.onFrame(videoFrame);
      }

      synchronized public void setTarget(VideoSink target) {
         this.target = target;
      }
   }

   /**
    * localSize keeps the preview 3:4 in pixels. For a screen 1080 wide and 1920 tall, 25 * 1080 /
    * 1920 * 4 / 3 = 18.75, truncated to 18, so the preview is 270 px wide and about 346 px tall.
    */
   public VideoChatViewHelper(Activity activity, Intent intent, MatchFlipChatView session, EglBase eglBase) {
      this.activity = activity;
      this.session = session;
      this.callRole = session.callRole;
      iceConnected = false;
      signalingParams = null;
      scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
      this.intent = intent;
      this.eglBase = eglBase;
      int[] sizes = AppUtils.getScreenSizePixels(activity);
      localSize = (int) (25f * sizes[0] / sizes[1] * 4 / 3);
   }

   /**
    * Send IceCandidate to the other participant.
    */
   @Override
   public void onIceCandidate(final IceCandidate candidate) {
      // Candidates are dropped once signaling is gone, as after disconnect.
      if (signalingClient != null) {
         signalingClient.sendLocalIceCandidate(candidate);
      }
   }

   /**
    * Send removed ICE candidates to the other participant.
    */
   @Override
   public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
      if (signalingClient != null) {
         signalingClient.sendLocalIceCandidateRemovals(candidates);
      }
   }

   /**
    * Role 0 reacts only while connected, by posting CallStateRunnable with code 0. Other roles
    * always post ViewHelperTask with code 1. Both run on the UI thread.
    */
   @Override
   public void onIceDisconnected() {
      if (callRole == 0) {
         if (connected) {
            activity.runOnUiThread(
                new CallStateRunnable(this, 0)
            );
         }
      } else {
         activity.runOnUiThread(
             new ViewHelperTask(this, 1)
         );
      }
   }

   @Override
   public void onPeerConnectionStatsReady(final StatsReport[] reports) {
   }

   /**
    * Send local peer connection SessionDescription.
    */
   @Override
   public void onLocalDescription(final SessionDescription desc) {
      // The SDP goes out as an offer or an answer according to initiator. If onConnectedToRoom has
      // not stored the signaling parameters yet, sendDescriptionDelayed retries once on a
      // background executor after 450 ms.
      try {
         if (signalingClient != null) {
            if (this.signalingParams != null) {
               if (signalingParams.initiator) {
                  signalingClient.sendOfferSdp(desc);
               } else {
                  signalingClient.sendAnswerSdp(desc);
               }
            } else {
               AvatarManager.executor.execute(() ->
                                                  sendDescriptionDelayed(VideoChatViewHelper.this, desc));
            }
         }
      } catch (NullPointerException e) {
         e.printStackTrace();
      }

      // After each local description, the video bitrate is capped when a positive maximum was
      // configured. Any exception here is only printed.
      try {
         if (peerParams.videoMaxBitrate > 0) {
            int can = peerParams.videoMaxBitrate;
            peerConnection.setVideoMaxBitrate(can);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Posts to the UI thread so closing is read and set there. Only the first error after closing
    * was last cleared reaches showError.
    */
   private void reportError(final String errorMessage) {
      activity.runOnUiThread(
          () -> {
             if (closing) {
                return;
             }

             closing = true;
             showError(VideoChatViewHelper.this, errorMessage);
          }
      );
   }

   /**
    * Before the call is connected, the error is only logged and the call is ended. Once connected,
    * a dialog that cannot be cancelled is shown, and its OK button goes to DialogCancelListener.
    */
   static void showError(VideoChatViewHelper helper, String description) {
      if (!helper.connected) {
         Log.e(TAG, "Critical error: " + description);
         helper.endCall();
         return;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(helper.activity);
      builder.setTitle(helper.activity.getText(R.string.channel_error_title));
      builder.setMessage(description);
      builder.setCancelable(false);
      builder.setPositiveButton(R.string.ok,
                new DialogCancelListener(
                    helper
                )
      );
      AlertDialog dialog = builder.create();
      dialog.show();
   }

   /**
    * Runs on the UI thread after ICE connects. It does nothing once the peer connection is gone or
    * an error is closing the call. Otherwise it lays out the views, sends the stored effects to
    * the peer, stamps the start time, schedules follow-up tasks, issues the start-call request and
    * notifies the host activity.
    */
   static void startCall(VideoChatViewHelper helper) {
      try {
         long time = System.currentTimeMillis();

         if (helper.peerConnection != null && !helper.closing) {
            RelaxAnimHelper.hideLogoAnim(helper.activity, helper.rootView);
            helper.updateLayout();
            if (helper.session.buddy != null) {
               // The cached effect JSON is sent only when a peer is known and the JSON is
               // non-empty. It is wrapped under gt and sent as a signaling event; a send failure
               // is printed and the call still starts.
               JSONObject globalEffect = AppPreferences.getJsonCache(helper.activity, "live.aha.n");

               if (globalEffect != null && globalEffect.length() > 0) {
                  JSONObject cmd = new JSONObject();
                  try {
                     cmd.put("e", "aha");
                     cmd.put("k", "effect");
                     cmd.put("gt", AppPreferences.getJsonCache(helper.activity, "live.aha.n"));
                     EventData cmdData = EventData.wrap(cmd);
                     helper.signalingClient.sendEvent(cmdData);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
            // disconnect derives the call length in seconds from this timestamp.
            helper.session.startTime = System.currentTimeMillis();
            String channelId = helper.session.getChannelId();
            final Buddy peer = helper.session.buddy;
            // Channel and peer are read now, so the task that runs 10 s later carries this call's
            // values even if the session has moved on.
            helper.handler.postDelayed(
                new BackgroundTask(helper, channelId, peer, 2),
                10000
            );

            final String buddyId = peer == null ? null : peer.handle;
            final boolean matchOpposite =
                AppPreferences.getGender(helper.activity) != 2;

            final Context ctx = helper.activity;
            final String cid = helper.session.getChannelId();
            final boolean isCaller = helper.callRole == 0;
            final UpdateListener listener = new ProfileChangeNotifier(
                helper
            );
            // The request runs off the UI thread, and only when checkConnection accepts. The same
            // ProfileChangeNotifier is passed to both calls.
            if (ConnectionState.checkConnection(ctx, listener)) {
               app.common.AppUtils.executor.execute(
                   () -> StartCallRequest.startCall(
                       ctx, cid, isCaller, matchOpposite, buddyId, listener
                   )
               );
            }

            helper.started = true;
            helper.localRenderer.setBackgroundColor(Color.TRANSPARENT);
            ((CallHostActivity) helper.activity).onCallConnected();

            // The report hint is scheduled only for video calls, 5 s after the start.
            if (helper.session.videoEnabled) {
               helper.handler.postDelayed(
                   new ReportPopupTask(
                       helper
                   ),
                   5000
               );
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Tries each front camera, then each other camera, and returns the first capturer that can be
    * created. It records frontFacing for mirroring and returns null when no camera works.
    */
   private VideoCapturer createVideoCapturer(CameraEnumerator enumerator) {
      final String[] deviceNames = enumerator.getDeviceNames();

      // First, try to find front facing camera
      Logging.d(TAG, "Looking for front facing cameras.");
      for (String deviceName : deviceNames) {
         if (enumerator.isFrontFacing(deviceName)) {
            Logging.d(TAG, "Creating front facing camera capturer.");
            VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

            if (videoCapturer != null) {
               frontFacing = true;
               return videoCapturer;
            }
         }
      }

      // Front facing camera not found, try something else
      Logging.d(TAG, "Looking for other cameras.");
      for (String deviceName : deviceNames) {
         if (!enumerator.isFrontFacing(deviceName)) {
            Logging.d(TAG, "Creating other camera capturer.");
            VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

            if (videoCapturer != null) {
               frontFacing = false;
               return videoCapturer;
            }
         }
      }

      return null;
   }

   /**
    * The channel id is captured at registration, so ScreenshotFrameListener can drop a frame that
    * arrives after the host moved to another channel. Outside a CallHostActivity the id is null
    * and no check is made. Errors are only printed.
    */
   private static void saveFrameSnapshot(Activity activity, AHASurfaceViewRenderer renderer,
                                          String fileName, boolean remote, final MatchChangeListener listener) {

      try {
         String cid =
             activity instanceof CallHostActivity ?
                 ((CallHostActivity) activity).getChannelId() :
                 null;
         renderer.addFrameListener(
             new ScreenshotFrameListener(activity, cid, fileName, remote, listener),
             1.0f
         );
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Snapshots are named by stream, not by view. While swapped, the remote renderer shows the
    * local stream, so it is saved with the ls prefix and remote set to false. Does nothing unless
    * both renderers are bound.
    */
   @Override
   public void addFrameListeners(final MatchChangeListener listener) {
      if (localRenderer == null || remoteRenderer == null) {
         return;
      }

      if (localIsRemoteSwapped) {
         saveFrameSnapshot(activity, remoteRenderer,
                           "ls" + SystemClock.uptimeMillis(), false, listener);
         saveFrameSnapshot(activity, localRenderer,
                           "rs" + SystemClock.uptimeMillis(), true, listener);
      } else {
         saveFrameSnapshot(activity, localRenderer,
                           "ls" + SystemClock.uptimeMillis(), false, listener);
         saveFrameSnapshot(activity, remoteRenderer,
                           "rs" + SystemClock.uptimeMillis(), true, listener);
      }
   }

   /**
    * Called once the room is joined. For video calls it points each sink at its own renderer and
    * creates a camera capturer; audio-only calls pass a null capturer. The connection is then
    * created. The initiator sends an offer, while the other side applies the offer and ICE
    * candidates carried in the room parameters.
    */
   private void connectCall(final AppRTCClient.SignalingParameters params)  {
      long time = System.currentTimeMillis();
      signalingParams = params;
      VideoCapturer videoCapturer = null;
      if (session.videoEnabled) {
         localSink.setTarget(localRenderer);
         remoteSink.setTarget(remoteRenderer);
         localRenderer.setMirror(true);
         remoteRenderer.setMirror(false);

         // Create video capturer using old or new method for the selected camera.
         boolean useCamera2 =
             Camera2Enumerator.isSupported(activity) &&
             intent.getBooleanExtra("org.appspot.apprtc.CAMERA2", true);
         boolean captureToTexture = intent.getBooleanExtra("org.appspot.apprtc.CAPTURETOTEXTURE", false) &&
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
         // Camera2 requires texture capture. With default extras on a device that supports
         // Camera2, useCamera2 is true and captureToTexture is false, so this branch reports an
         // error and videoCapturer stays null.
         if (useCamera2 && captureToTexture == false) {
            reportError(activity.getString(R.string.camera2_texture_only_error));
         } else {
            if (useCamera2) {
               Logging.d(TAG, "Creating capturer using camera2 API.");
               videoCapturer = createVideoCapturer(new Camera2Enumerator(activity));
            } else {
               Logging.d(TAG, "Creating capturer using camera1 API.");
               videoCapturer = createVideoCapturer(new Camera1Enumerator(captureToTexture));
            }
            if (videoCapturer == null) {
               reportError("Failed to open camera");
            }
         }
      }

      // The sinks were just pointed at their own renderers, so the swap flag is reset to match.
      localIsRemoteSwapped = false;
      peerConnection.createPeerConnection(localSink, remoteSink, videoCapturer, signalingParams);
      if (signalingParams.initiator) {
         peerConnection.createOffer();
      } else {
         // When the room parameters carry no offer, no answer is made here; onRemoteDescription
         // answers when the offer arrives later.
         if (params.offerSdp != null) {
            peerConnection.setRemoteDescription(params.offerSdp);
            peerConnection.createAnswer();
         }
         if (params.iceCandidates != null) {
            for (IceCandidate iceCandidate : params.iceCandidates) {
               peerConnection.addRemoteIceCandidate(iceCandidate);
            }
         }
      }
   }

   /**
    * Moves the preview up to 35% from the top while show is true and back to localY otherwise,
    * keeping the dragged x.
    */
   @Override
   public void updateLayoutForState(boolean show) {
      localLayout.setPosition(localX, show ? 35 : localY, 25, localSize);
      localRenderer.requestLayout();
      remoteRenderer.requestLayout();
   }

   /**
    * Sets a full-screen remote view with the chosen scaling and puts the preview, fitted without
    * cropping, at the fixed default spot (73, 75). Unlike applyLayout, it ignores the dragged
    * position.
    */
   private void updateLayout() {
      remoteLayout.setPosition(0, 0, 100, 100);
      remoteRenderer.setScalingType(scalingType);
      localLayout.setPosition(73, 75, 25, localSize);
      localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
      localRenderer.requestLayout();
      remoteRenderer.requestLayout();
   }

   /**
    * Only the view currently drawing the local stream is mirrored, and only for a front camera.
    * The other view is never mirrored.
    */
   private void updateMirror() {
      if (localIsRemoteSwapped) {
         if (localRenderer != null) {
            localRenderer.setMirror(false);
         }
         if (remoteRenderer != null) {
            remoteRenderer.setMirror(frontFacing);
         }
      } else {
         if (localRenderer != null) {
            localRenderer.setMirror(frontFacing);
         }
         if (remoteRenderer != null) {
            remoteRenderer.setMirror(false);
         }
      }
   }

   /**
    * Shows the bubble at the bottom of the target's window, shifted sideways by offset, with the
    * 58 dp bottom margin lifting it. The transparent background plus outside touch lets a tap
    * elsewhere dismiss it. The caller keeps the returned popup so it can be dismissed later.
    */
   public static PopupWindow showHintBubble(Activity activity,
                                            View target, String text, int offset) {
      PopupWindow popup = new PopupWindow(activity);
      popup.setAnimationStyle(R.style.PopupAnimation);

      TextView view = new TextView(activity);
      view.setBackgroundResource(R.drawable.hint_bubble);
      view.setGravity(Gravity.CENTER_VERTICAL);
      view.setText(text);
      view.setTextColor(Color.WHITE);
      LinearLayout container = new LinearLayout(activity);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
      );
      params.bottomMargin = AppUtils.dipToPx(activity, 58);
      container.setOrientation(LinearLayout.VERTICAL);
      container.addView(view, params);
      popup.setBackgroundDrawable(new ColorDrawable(0));
      popup.setOutsideTouchable(true);
      popup.setContentView(container);

      popup.showAtLocation(target, Gravity.BOTTOM, offset, 0);
      return popup;
   }

   /**
    * Uses the same bubble style, anchored at the top-left, 2 dp from the left edge and offsetY
    * down.
    */
   public static PopupWindow showReportHint(Activity activity, View target, int offsetY) {
      PopupWindow popup = new PopupWindow(activity);
      popup.setAnimationStyle(R.style.PopupAnimation);

      TextView view = new TextView(activity);
      view.setBackgroundResource(R.drawable.hint_bubble_top_left);
      view.setGravity(Gravity.CENTER_VERTICAL);
      view.setText(R.string.report_hint);
      view.setTextColor(Color.WHITE);
      LinearLayout container = new LinearLayout(activity);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
      );
      container.setOrientation(LinearLayout.VERTICAL);
      container.addView(view, params);
      popup.setBackgroundDrawable(new ColorDrawable(0));
      popup.setOutsideTouchable(true);
      popup.setContentView(container);

      popup.showAtLocation(target, Gravity.TOP | Gravity.LEFT, AppUtils.dipToPx(activity, 2), offsetY);
      return popup;
   }

   /**
    * Returns true when the bar was just shown and false when it was just hidden.
    */
   private boolean toggleBottomBar() {
      View view = activity.findViewById(R.id.layout_bottom);
      if (view.getVisibility() != View.VISIBLE) {
         view.setVisibility(View.VISIBLE);
         return true;
      } else {
         view.setVisibility(View.GONE);
         return false;
      }
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.remote_video_view) {
         // A flip in progress is stopped first. Any other tap before ICE connects is ignored.
         if (session.isFlipping()) {
            session.stopFlip();
            return;
         } else if (!iceConnected) {
            return;
         }

         // If the chat panel or the session panel is open, the tap closes it, toggles the bottom
         // bar and opens the session's page URL, then stops.
         if (session.chatInput != null) {
            if (session.chatInput.isPanelShowing()) {
               session.chatInput.togglePanel();
               AppUtils.openUrl(activity, session.pageUrl);
               session.hidePanel();
               toggleBottomBar();
               return;
            } else if (session.isPanelOpen()) {
               session.hidePanel();
               toggleBottomBar();
               AppUtils.openUrl(activity, session.pageUrl);
               return;
            }
         }

         // Otherwise the tap toggles the bottom bar. With a pending call, showing the bar brings
         // back a hidden session panel, and hiding the bar closes an open one.
         if (toggleBottomBar()) {
            if (session.pendingCall != null) {
               if (!session.isPanelOpen()) {
                  session.hidePanel();
                  if (session.isPanelHidden()) {
                     session.showPanel();
                  }
               }
            }
         } else if (session.pendingCall != null) {
            if (session.isPanelOpen()) {
               session.hidePanel();
            }
         }
      } else if (id == R.id.local_video_view) {
         if (!iceConnected) {
            return;
         } else if (!session.videoEnabled) {
            return;
         }

         try {
            // For example, when not swapped, toggle becomes true, so local frames go to
            // remoteRenderer and remote frames to localRenderer. The mirror flags set here are
            // then recomputed by updateMirror from frontFacing. The two shaders are exchanged so
            // each filter follows its stream, and the overlays are refreshed.
            boolean toggle = localIsRemoteSwapped == false;
            localSink.setTarget(toggle == true ? remoteRenderer : localRenderer);
            remoteSink.setTarget(toggle == true ? localRenderer : remoteRenderer);
            localRenderer.setMirror(toggle == false);
            remoteRenderer.setMirror(toggle == true);
            localIsRemoteSwapped = toggle;

            updateMirror();

            final ShaderEffect remote = remoteRenderer.getCurrentEffect();
            final ShaderEffect local = localRenderer.getCurrentEffect();
            localRenderer.updateShader(remote);
            remoteRenderer.updateShader(local);
            updateOverlays(true, true, true);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Each dismiss has its own try, so one failing popup does not stop the rest. The list is
    * cleared afterwards either way.
    */
   static public void dismissPopups(VideoChatViewHelper helper) {
      for (PopupWindow popup : helper.popupWindows) {
         try {
            popup.dismiss();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      helper.popupWindows.clear();
   }

   /**
    * Ignored when the host has moved to another channel. Otherwise it shows the bt_zan button. If
    * translation is enabled for the peer's language and consumeTranslationHint returns true, it
    * also shows a hint over bt_chat, which PopupDismissTask closes after 8 s. In audio-only calls
    * the bubble is shifted by the button's width.
    */
   static public void showTranslationHint(VideoChatViewHelper helper,
                                          String channelId, Buddy peer) {
      String currentChannelId = ((CallHostActivity) helper.activity).getChannelId();
      if (currentChannelId == null || !currentChannelId.equals(channelId)) {
         return;
      }

      try {
         View view = helper.activity.findViewById(R.id.bt_zan);
         if (view != null) {
            view.setVisibility(View.VISIBLE);
         }
         if (AppPreferences.isTlsEnabled(helper.activity, peer.getLanguage()) &&
             AppPreferences.consumeTranslationHint(helper.activity)) {
            view = helper.activity.findViewById(R.id.bt_chat);
            PopupWindow popup = showHintBubble(
                helper.activity,
                view,
                helper.activity.getString(R.string.translation_hint),
                !helper.session.videoEnabled ? view.getWidth() : 0
            );

            helper.popupWindows.add(popup);
            helper.handler.postDelayed(
                new PopupDismissTask(
                    helper, popup),
                8000
            );
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Hides the bt_zan button and both overlay frames, settles the session panel for a pending call
    * and stops any flip. Errors are printed.
    */
   static public void hideControls(VideoChatViewHelper helper) {
      try {
         helper.activity.findViewById(R.id.bt_zan).setVisibility(View.GONE);
         if (helper.session.pendingCall != null) {
            if (helper.session.isPanelHidden()) {
               helper.session.showPanel();
            }
            if (helper.session.isPanelOpen()) {
               helper.session.hidePanel();
            }
         }

         if (helper.localFrame != null) {
            helper.localFrame.setVisibility(View.INVISIBLE);
         }
         if (helper.remoteFrame != null) {
            helper.remoteFrame.setVisibility(View.INVISIBLE);
         }

         if (helper.session.isFlipping()) {
            helper.session.stopFlip();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Role 0, while connected, calls autoNext(1) only when endedChannels.add for the current
    * channel returns true. Other roles end the call directly. callEnded is set first in every
    * case.
    */
   static public void markCallEnded(VideoChatViewHelper helper) {
      helper.callEnded = true;
      if (helper.callRole == 0) {
         if (helper.connected) {
            MatchFlipActivity matchFlip = ((MatchFlipActivity) helper.activity);
            boolean added = matchFlip.endedChannels.add(matchFlip.getChannelId());
            if (added == true) {
               matchFlip.autoNext(1, null);
            }
         }
      } else {
         helper.endCall();
      }
   }

   /**
    * With no session or channel, autoNext(2, description) always runs. Otherwise it runs only when
    * endedChannels.add for the current channel returns true.
    */
   static public void sendErrorEvent(VideoChatViewHelper helper, String description) {
      final MatchFlipActivity matchFlip = ((MatchFlipActivity) helper.activity);
      if (helper.session == null || helper.session.getChannelId() == null) {
         matchFlip.autoNext(2, description);
      } else {
         String cid = helper.session.getChannelId();
         boolean added = matchFlip.endedChannels.add(cid);
         if (added == true) {
            matchFlip.autoNext(2, description);
         }
      }
   }

   /**
    * Uses the same guard as sendErrorEvent, with code 4 and a fixed description.
    */
   static public void sendIceDisconnectedEvent(VideoChatViewHelper helper) {
      final MatchFlipActivity matchFlip = ((MatchFlipActivity) helper.activity);
      if (helper.session == null || helper.session.getChannelId() == null) {
         matchFlip.autoNext(4, "I C E disconnected");
      } else {
         String cid = helper.session.getChannelId();
         boolean added = matchFlip.endedChannels.add(cid);
         if (added == true) {
            matchFlip.autoNext(4, "I C E disconnected");
         }
      }
   }

   /**
    * Uses the same guard with code 3, passing the given channel id rather than the current one.
    * Exceptions, including a host that is not a MatchFlipActivity, are printed.
    */
   static public void sendStartEvent(VideoChatViewHelper helper, String cid) {
      try {
         final MatchFlipActivity matchFlip = ((MatchFlipActivity) helper.activity);
         if (helper.session == null || helper.session.getChannelId() == null) {
            matchFlip.autoNext(3, cid);
         } else {
            String currentChannelId = helper.session.getChannelId();
            boolean added = matchFlip.endedChannels.add(currentChannelId);
            if (added == true) {
               matchFlip.autoNext(3, cid);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Runs on an executor thread. The 450 ms sleep gives onConnectedToRoom time to store
    * signalingParams. If the client or the parameters are still missing, the description is
    * dropped.
    */
   static public void sendDescriptionDelayed(VideoChatViewHelper helper, SessionDescription desc) {
      try {
         Thread.sleep(450);

         if (helper.signalingClient != null && helper.signalingParams != null) {
            if (helper.signalingParams.initiator) {
               helper.signalingClient.sendOfferSdp(desc);
            } else {
               helper.signalingClient.sendAnswerSdp(desc);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Lets reportError surface another error.
    */
   static void clearClosingFlag(VideoChatViewHelper helper) {
      helper.closing = false;
   }

   /**
    * Clears iceConnected first, so a teardown through endCall sets RESULT_CANCELED on the
    * activity.
    */
   static public void closeCall(VideoChatViewHelper helper) {
      helper.iceConnected = false;
      helper.endCall();
   }

   /**
    * Recomputes both overlay frames on the UI thread. updateRemote uses the type 1 effect stored
    * by applyEffect(forLocal = true), and updateFront uses the first type 1 effect in the cached
    * preferences. With allowReload, a RetryUpdateCallback is passed to applyToView; otherwise null
    * is passed.
    */
   void updateOverlays(boolean updateFront, boolean updateRemote, boolean allowReload) {
      activity.runOnUiThread(
          () -> {
             try {
                RetryUpdateCallback callback = allowReload == true ?
                                               new RetryUpdateCallback(VideoChatViewHelper.this,
                                                                       updateFront, updateRemote) :
                                               null;
                VideoEffect localEffect = null;
                if (updateRemote && effects != null && effects.containsKey(1)) {
                   localEffect = effects.get(1);
                }

                VideoEffect remoteEffect = null;
                if (updateFront) {
                   JSONObject effects = AppPreferences.getJsonCache(activity, "live.aha.n");
                   List<VideoEffect> list = VideoEffect.parseList(activity, effects);
                   if (list.size() > 0) {
                      for (VideoEffect effect : list) {
                         if (effect.getType() == 1) {
                            remoteEffect = effect;
                            break;
                         }
                      }
                   }
                }

                // frame1 sits over the view drawing the remote stream and frame2 over the view
                // drawing the local stream. Unswapped these are remoteFrame and localFrame;
                // swapped they exchange, so overlays follow their streams.
                View frame1, frame2;
                PercentFrameLayout layout1, layout2;
                if (localIsRemoteSwapped) {
                   frame1 = localFrame;
                   frame2 = remoteFrame;

                   layout1 = localLayout;
                   layout2 = remoteLayout;
                } else {
                   frame1 = remoteFrame;
                   frame2 = localFrame;

                   layout1 = remoteLayout;
                   layout2 = localLayout;
                }

                // applyToView is told whether the frame sits in the 25%-wide preview layout. A
                // requested side with no effect has its background cleared, and a side that was
                // not requested is left as it is.
                if (localEffect != null) {
                   localEffect.applyToView(activity, frame1, layout1.widthPercent == 25, callback);
                   frame1.setVisibility(View.VISIBLE);
                } else if (updateRemote) {
                   frame1.setBackgroundDrawable(null);
                }
                if (remoteEffect != null) {
                   remoteEffect.applyToView(activity, frame2, layout2.widthPercent == 25, callback);
                   frame2.setVisibility(View.VISIBLE);
                } else if (updateFront) {
                   frame2.setBackgroundDrawable(null);
                }
             } catch (Exception e) {
                e.printStackTrace();
             }
          }
      );
   }

   /**
    * With forLocal, the renderer drawing the remote stream is used and the effect is stored.
    * Otherwise the renderer drawing the local stream is used, and the effect is sent to the peer
    * when signaling exists and saved to preferences, null included. Then null clears the shader,
    * type 0 sets its filter or none, type 1 refreshes the matching overlay, and type 2 opens
    * FilterPanel only with forLocal.
    */
   @Override
   public void applyEffect(boolean forLocal, VideoEffect effect) {
      AHASurfaceViewRenderer renderer;
      if (forLocal) {
         renderer = localIsRemoteSwapped ? this.localRenderer : remoteRenderer;
         if (effect != null && effect.getType() != 2) {
            if (effects == null) {
               effects = new HashMap<>();
            }
            effects.put(effect.getType(), effect);
         }
      } else {
         renderer = localIsRemoteSwapped ? remoteRenderer : this.localRenderer;
         if (effect != null) {
            EventData data = effect.toJson();
            final WebSocketRTCClient signaling = signalingClient;
            if (signaling != null) {
               signaling.sendEvent(data);
            }
         }

         AppPreferences.saveMatchExtra(activity, effect, "live.aha.n");
      }

      if (effect == null) {
         if (renderer != null) {
            renderer.updateShader(new NoEffect());
         }
      } else {
         if (effect.getType() == 0) {
            if (renderer != null) {
               ShaderEffect filter = effect.getFilter();
               if (filter != null) {
                  renderer.updateShader(filter);
               } else {
                  renderer.updateShader(new NoEffect());
               }
            }
         } else if (effect.getType() == 1) {
            // The stored effect feeds updateRemote and the saved preference feeds updateFront,
            // matching where each was just recorded.
            if (forLocal) {
               updateOverlays(false, true, true);
            } else {
               updateOverlays(true, false, true);
            }
         } else if (effect.getType() == 2) {
            if (forLocal) {
               FilterPanel.show(activity, effect, effect.variant);
            }
         }
      }
   }

   /**
    * Posts CallStateRunnable with code 1 on the UI thread for every role, unlike
    * onIceDisconnected.
    */
   @Override
   public void onChannelClose() {
      activity.runOnUiThread(
          new CallStateRunnable(this, 1)
      );
   }

   @Override
   public void onCallHangUp() {
      endCall();
   }

   /**
    * frontFacing is updated on the UI thread once the switch finishes, and mirroring is then
    * recomputed. Switch errors are ignored and the flag stays as it was.
    */
   @Override
   public void onCameraSwitch() {
      if (peerConnection != null) {
         peerConnection.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
               activity.runOnUiThread(
                   new Runnable() {
                      @Override
                      public void run() {
                         frontFacing = isFrontCamera;
                         updateMirror();
                      }
                   }
               );
            }

            @Override
            public void onCameraSwitchError(String s) {

            }
         });
      }
   }

   /**
    * Scaling applies only to the full-screen remote view. updateLayout also puts the preview back
    * at its default spot.
    */
   @Override
   public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
      this.scalingType = scalingType;
      updateLayout();
   }

   @Override
   public void onCaptureFormatChange(int width, int height, int framerate) {
      // Ignored before bindViews creates the connection or after disconnect.
      if (peerConnection != null) {
         peerConnection.changeCaptureFormat(width, height, framerate);
      }
   }

   @Override
   public boolean onToggleMic() {
      // Without a peer connection the flag is left unchanged and its current value is returned.
      if (peerConnection != null) {
         micEnabled = !micEnabled;
         peerConnection.setAudioEnabled(micEnabled);
      }
      return micEnabled;
   }

   @Override
   public Object toggleAudioDevice() {
      // Flips between speaker and earpiece. Without an audio manager nothing changes and the
      // current device is returned.
      if (audioManager != null) {
         if (AppRTCAudioManager.AudioDevice.SPEAKER_PHONE.equals(audioDevice)) {
            audioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
         } else {
            audioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
         }
         audioManager.setDefaultAudioDevice(audioDevice);
      }
      return audioDevice;
   }

   @Override
   public void bindViews(View rootView) {
      // Binding again first calls disconnect(false). That closes signaling and the connection and
      // forgets the renderers without releasing them or finishing the activity. The method then
      // finds the views, prepares both renderers, installs the drag handler, builds parameters
      // from extras, joins the room, starts audio and applies cached effects.
      if (localRenderer != null) {
         disconnect(false);
      }

      this.rootView = rootView;

      localRenderer = rootView.findViewById(R.id.local_video_view);
      remoteRenderer = rootView.findViewById(R.id.remote_video_view);

      localLayout = rootView.findViewById(R.id.local_video_layout);
      remoteLayout = rootView.findViewById(R.id.remote_video_layout);
      localFrame = rootView.findViewById(R.id.iv_frame_local);
      remoteFrame = rootView.findViewById(R.id.iv_frame_remote);

      localRenderer.setOnClickListener(this);
      remoteRenderer.setOnClickListener(this);

      // A renderer initialized earlier is not initialized again. A frame listener takes the place
      // of onFirstFrameRendered and refreshes the overlay and clears the view's background in the
      // same way.
      if (localRenderer.isInitialized() == true) {
         localRenderer.addFrameListener(
             new AHAEglRenderer.FrameListener() {
                @Override
                public void onFrame(Bitmap bitmap) {
                   updateOverlays(true, false, true);
                   if (localRenderer != null) {
                      localRenderer.post(
                          new Runnable() {
                             @Override
                             public void run() {
                                if (localRenderer != null) {
                                   localRenderer.setBackgroundColor(Color.TRANSPARENT);
                                }
                             }
                          }
                      );
                   }
                }
             }, 0f
         );
      } else {
         // On the first frame, the preview's overlay is refreshed from preferences and its
         // background is cleared on the view's own thread. Init failures are printed.
         try {
            localRenderer.init(
                eglBase.getEglBaseContext(),
                new AHAGlRectDrawer(),
                new RendererCommon.RendererEvents() {
                   @Override
                   public void onFirstFrameRendered() {
                      updateOverlays(true, false, true);
                      if (localRenderer != null) {
                         localRenderer.post(
                             new Runnable() {
                                @Override
                                public void run() {
                                   if (localRenderer != null) {
                                      localRenderer.setBackgroundColor(Color.TRANSPARENT);
                                   }
                                }
                             }
                         );
                      }
                   }

                   @Override
                   public void onFrameResolutionChanged(int i, int i1, int i2) {
                   }
                }
            );
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Takes the same two paths for the remote renderer, but refreshes its overlay from the
      // stored effects instead.
      if (remoteRenderer.isInitialized() == true) {
         remoteRenderer.addFrameListener(new AHAEglRenderer.FrameListener() {
            @Override
            public void onFrame(Bitmap bitmap) {
               updateOverlays(false, true, true);
               if (remoteRenderer != null) {
                  remoteRenderer.post(
                      new Runnable() {
                         @Override
                         public void run() {
                            if (remoteRenderer != null) {
                               remoteRenderer.setBackgroundColor(Color.TRANSPARENT);
                            }
                         }
                      }
                  );
               }
            }
         }, 0f);
      } else {
         try {
            remoteRenderer.init(
                eglBase.getEglBaseContext(),
                new AHAGlRectDrawer(),
                new RendererCommon.RendererEvents() {
                   @Override
                   public void onFirstFrameRendered() {
                      updateOverlays(false, true, true);
                      if (remoteRenderer != null) {
                         remoteRenderer.post(
                             new Runnable() {
                                @Override
                                public void run() {
                                   if (remoteRenderer != null) {
                                      remoteRenderer.setBackgroundColor(Color.TRANSPARENT);
                                   }
                                }
                             }
                         );
                      }
                   }

                   @Override
                   public void onFrameResolutionChanged(int i, int i1, int i2) {
                   }
                }
            );
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Draws the preview surface above the full-screen one.
      localRenderer.setZOrderMediaOverlay(true);

      int size[] = AppUtils.getScreenSizePixels(activity);
      // Dragging is allowed only after startCall, and a drag starts once the finger moves more
      // than 35 px on either axis from the down point. The new percent is (start left - delta) *
      // 100 / screen size, clamped to 0..75. For example, a preview at x 788 on a 1080 px screen
      // dragged 108 px left gives (788 - 108) * 100 / 1080 = 62. Returning true for drag moves and
      // the drag's up event keeps onClick from firing, while plain taps return false.
      localRenderer.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if (started && remoteRenderer != null) {
               final int action = event.getAction();
               float rawX = event.getRawX();
               float rawY = event.getRawY();
               if (action == MotionEvent.ACTION_DOWN) {
                  touchRawX = event.getRawX();
                  touchRawY = event.getRawY();
                  dragOffsetX = touchRawX - event.getX();
                  dragOffsetY = touchRawY - event.getY();
                  dragging = false;
               } else if (action == MotionEvent.ACTION_MOVE) {
                  if (touchRawX > 0 && touchRawY > 0) {
                     float deltaX = touchRawX - rawX;
                     float deltaY = touchRawY - rawY;
                     if (!dragging && (Math.abs(deltaX) > 35 || Math.abs(deltaY) > 35)) {
                        dragging = true;
                     }

                     if (dragging) {
                        localX = (int) ((dragOffsetX - deltaX) * 100f / size[0]);
                        localY = (int) ((dragOffsetY - deltaY) * 100f / size[1]);
                        localX = Math.max(Math.min(localX, 75), 0);
                        localY = Math.max(Math.min(localY, 75), 0);
                        applyLayout();
                        return true;
                     }
                  }
               } else if (action == MotionEvent.ACTION_UP) {
                  if (dragging) {
                     return true;
                  }
               }
            }
            return false;
         }
      });

      updateLayout();

      // Create connection client and connection parameters.
      final Intent intent = this.intent;

      // The intent must carry a data URI, since roomUri.toString() below needs it.
      Uri roomUri = intent.getData();

      final String roomId = intent.getStringExtra("org.appspot.apprtc.ROOMID");
      PeerConnectionClient.DataChannelParameters dataChannelParameters = null;
      // Data channel options come from extras and are enabled by default, with -1 as the default
      // for the retransmit limits and the id.
      if (intent.getBooleanExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", true)) {
         String protocol = intent.hasExtra("org.appspot.apprtc.PROTOCOL") ?
                           intent.getStringExtra("org.appspot.apprtc.PROTOCOL") :
                           "";
         dataChannelParameters =
             new PeerConnectionClient.DataChannelParameters(
                 intent.getBooleanExtra("org.appspot.apprtc.ORDERED", true),
                 intent.getIntExtra(
                     "org.appspot.apprtc.MAX_RETRANSMITS_MS", -1
                 ),
                 intent.getIntExtra(
                     "org.appspot.apprtc.MAX_RETRANSMITS", -1
                 ),
                 protocol,
                 intent.getBooleanExtra("org.appspot.apprtc.NEGOTIATED", false),
                 intent.getIntExtra("org.appspot.apprtc.ID", -1)
             );
      }
      // Audio and video settings come from extras; 0, false or null is passed where an extra is
      // absent, unless another default is given.
      peerParams = new PeerConnectionClient.PeerConnectionParameters(
          intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true),
          false,
          false,
          intent.getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0),
          intent.getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0),
          intent.getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0),
          intent.getIntExtra("org.appspot.apprtc.VIDEO_BITRATE", 0),
          intent.getStringExtra("org.appspot.apprtc.VIDEOCODEC"),
          intent.getBooleanExtra("org.appspot.apprtc.HWCODEC", true),
          intent.getBooleanExtra("org.appspot.apprtc.FLEXFEC", false),
          intent.getIntExtra("org.appspot.apprtc.AUDIO_BITRATE", 0),
          intent.getStringExtra("org.appspot.apprtc.AUDIOCODEC"),
          intent.getBooleanExtra("org.appspot.apprtc.NOAUDIOPROCESSING", false),
          intent.getBooleanExtra("org.appspot.apprtc.AECDUMP", false),
          intent.getBooleanExtra("org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE", false),
          intent.getBooleanExtra("org.appspot.apprtc.OPENSLES", false),
          intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", false),
          intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", false),
          intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", false),
          intent.getBooleanExtra("org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", false),
          intent.getBooleanExtra("org.appspot.apprtc.ENABLE_RTCEVENTLOG", false),
          dataChannelParameters
      );

      // Create peer connection client.
      peerConnection = new PeerConnectionClient(activity.getApplicationContext(), eglBase, peerParams,
                                                this);
      // The factory is created before signaling starts, so it exists when connectCall later
      // creates the connection.
      PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
      peerConnection.createPeerConnectionFactory(options);
      signalingClient = new WebSocketRTCClient(this);

      // Create connection parameters.
      roomParams = new AppRTCClient.RoomConnectionParameters(roomUri.toString(), roomId, false);
      AppRTCClient appClient = signalingClient;

      if (appClient == null) {
         Log.e(TAG, "AppRTC client is not allocated for a call.");
      } else {
         callStartTime = System.currentTimeMillis();
         activity.getString(R.string.connecting_to, roomParams.roomUrl);

         // Connect to the room to get offer SDP.
         appClient.connectToRoom(roomParams);
         audioManager = AppRTCAudioManager.create(activity);
         activity.runOnUiThread(
             new InitTask(
                 this));
         // Create an audio manager that will take care of audio routing,
         // audio modes, audio device enumeration etc.
         Log.d(TAG, "Starting the audio manager...");
         audioManager.start(
             new AudioDeviceLogger(this), null);
      }

      session.attachSession(roomId, signalingClient);
      JSONObject array = AppPreferences.getJsonCache(activity, "live.aha.n");
      List<VideoEffect> list = VideoEffect.parseList(activity, array);
      // Cached effects are reapplied to the preview: type 0 becomes its shader and type 1 an
      // overlay on localFrame. The overlay gets an EffectUpdateListener that reapplies it when the
      // effect reports code 0. Other types are skipped.
      for (VideoEffect effect : list) {
         int type = effect.getType();
         if (type == 0) {
            localRenderer.updateShader(effect.getFilter());
         } else if (type == 1) {
            effect.applyToView(activity, localFrame, callRole == 0,
                               new EffectUpdateListener(
                                   this, effect));
         }
      }
   }

   @Override
   public int disconnect(boolean dead) {
      // Returns the call length in seconds; 12.3 s after startTime gives 12300 / 1000 + 1 = 13,
      // and the result is 0 without a buddy or start time. dead means final teardown: the end is
      // reported, the renderers are released and the activity finishes. The result is RESULT_OK
      // only if ICE connected and no error was closing the call. Otherwise the connection
      // parameters are reset for a new bindViews.
      this.activity.runOnUiThread(
          new DispatchRunnable(this, 0)
      );
      int second = 0;
      String channelId = session.getChannelId();
      if (channelId != null) {
         if (session.buddy != null) {
            if (session.startTime > 0) {
               second = (int) ((System.currentTimeMillis() - session.startTime) / 1000 + 1);
            } else {
               second = 0;
            }
            if (dead) {
               EndCallRequest.startEndCall(activity, channelId, second, false, false, null);
            }
         } else if (callRole == 0 && dead) {
            EndCallRequest.startEndCall(activity, channelId, 0, false, false, null);
         }
      }
      // Cleared only on final teardown, so a rebind keeps the inherited connected flag.
      if (dead) {
         connected = false;
      }
      if (signalingClient != null) {
         signalingClient.disconnectFromRoom();
         signalingClient = null;
      }
      if (peerConnection != null) {
         peerConnection.close();
         peerConnection = null;
      }

      // Renderers are released only when dead. On a rebind the same views are found again and,
      // being already initialized, get frame listeners instead of init.
      if (localRenderer != null) {
         if (dead) {
            localRenderer.release();
         }
         localRenderer = null;
      }

      if (remoteRenderer != null) {
         if (dead) {
            remoteRenderer.release();
         }
         remoteRenderer = null;
      }
      if (audioManager != null) {
         try {
            audioManager.stop();
         } catch (Exception e) {
            e.printStackTrace();
         }
         audioManager = null;
      }
      if (dead) {
         if (iceConnected && !closing) {
            activity.setResult(android.app.Activity.RESULT_OK);
         } else {
            activity.setResult(android.app.Activity.RESULT_CANCELED);
         }
         activity.finish();
      } else {
         iceConnected = false;
         signalingParams = null;
         roomParams = null;
         peerParams = null;
      }

      // Role 0 stores a snapshot of the buddy with the duration unless loadedKeys already holds
      // this channel. The buddy is cleared afterwards, so a second disconnect returns 0 and stores
      // nothing.
      if (callRole == 0 &&
          session.buddy != null && BitmapCache.loadedKeys.contains(channelId) == false) {
         try {
            BuddySnapshot my = new BuddySnapshot(session.buddy, second);
            BuddyStore.insertMessage(activity.getContentResolver(), my);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      session.buddy = null;
      return second;
   }

   @Override
   public void endCall() {
      // Does nothing when the session has no channel id. Otherwise it tears down with
      // disconnect(true) and detaches the pending call and the session.
      if (session.getChannelId() == null) {
         return;
      }
      disconnect(true);
      session.setPendingCall(null);
      session.attachSession(null, null);
   }

   /**
    * Works like updateLayout but places the preview at the dragged localX and localY. It sets
    * localFrame to MATCH_PARENT (-1) so the overlay fills the preview. Overlays are refreshed
    * without a reload callback on every drag move.
    */
   public void applyLayout() {
      remoteLayout.setPosition(0, 0, 100, 100);
      remoteRenderer.setScalingType(scalingType);

      ViewGroup.LayoutParams params = localFrame.getLayoutParams();
      localLayout.setPosition(localX, localY, 25, localSize);
      localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
      params.height = -1;
      params.width = -1;

      updateOverlays(true, false, false);
      localFrame.setLayoutParams(params);
      localFrame.requestLayout();
      localRenderer.requestLayout();
      remoteRenderer.requestLayout();
   }

   @Override
   public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
      try {
         connectCall(params);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onPeerConnectionClosed() {
      // In a MatchFlipActivity with a channel, the end is reported with the seconds since the
      // controller's startTime, which is then zeroed so a repeated close reports 0. wasConnected
      // is captured before the report.
      if (activity instanceof MatchFlipActivity) {
         MatchFlipActivity matchFlip = ((MatchFlipActivity) activity);
         boolean wasConnected = connected;
         BaseMatchView matchView = matchFlip.controller;
         String channelId = matchView.getChannelId();
         if (channelId != null && channelId.length() != 0) {
            int seconds;
            if (matchFlip.controller.startTime > 0) {
               long now = System.currentTimeMillis();
               BaseMatchView view = matchFlip.controller;
               seconds = (int) ((now - view.startTime) / 1000 + 1);
               view.startTime = 0;
            } else {
               seconds = 0;
            }
            BaseCallHost callHost = matchFlip.session;
            EndCallRequest.startEndCall(matchFlip, channelId, seconds, wasConnected,
                                        callHost == null || !callHost.callEnded,
                                        new MatchFlipResultListener(matchFlip, wasConnected));
         }
      }
      try {
         // All pending handler tasks, such as the delayed report hint, background task and popup
         // dismissals, are removed before DispatchTask with code 2 is posted.
         handler.removeCallbacksAndMessages(null);
         handler.post(new DispatchTask(this, 2));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onPeerConnectionError(final String description) {
      // Role 0 reacts only while connected, through CustomMessageTask with code 4 on the UI
      // thread. Other roles go through reportError.
      if (callRole == 0) {
         if (connected) {
            activity.runOnUiThread(
                new CustomMessageTask(this,
                                      description, 4)
            );
         }
      } else {
         reportError(description);
      }
   }

   @Override
   public void onRemoteDescription(final SessionDescription desc) {
      long time = System.currentTimeMillis();
      try {
         final PeerConnectionClient pc = peerConnection;

         if (pc == null) {
            Log.e(TAG, "Received remote SDP for non-initilized peer connection.");
            return;
         }
         // Only the non-initiator answers, because the initiator already created its offer in
         // connectCall. Afterwards the host's onCallEnded is posted on the UI thread.
         peerConnection.setRemoteDescription(desc);
         if (!signalingParams.initiator) {
            // Create answer. Answer SDP will be sent to offering client in
            // PeerConnectionEvents.onLocalDescription event.
            peerConnection.createAnswer();
         }
         activity.runOnUiThread(
             new Runnable() {
                @Override
                public void run() {
                   try {
                      ((CallHostActivity) activity).onCallEnded();
                   } catch (Exception e) {
                      e.printStackTrace();
                   }
                }
             }
         );
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onRemoteIceCandidate(final IceCandidate candidate) {
      try {
         final PeerConnectionClient pc = peerConnection;

         // Candidates that arrive with no peer connection are logged and dropped.
         if (pc == null) {
            Log.e(TAG, "Received ICE candidate for a non-initialized peer connection.");
            return;
         }

         peerConnection.addRemoteIceCandidate(candidate);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
      final PeerConnectionClient pc = peerConnection;
      // Removals that arrive with no peer connection are logged and dropped.
      if (pc == null) {
         Log.e(TAG, "Received ICE candidate removals for a non-initialized peer connection.");
         return;
      }
      peerConnection.removeRemoteIceCandidates(candidates);
   }

   @Override
   public void onChannelError(final String description) {
      // Mirrors onPeerConnectionError, but posts ArgRunnable with code 1 for a connected role 0.
      if (callRole == 0) {
         if (connected) {
            activity.runOnUiThread(
                new ArgRunnable(this,
                                description, 1)
            );
         }
      } else {
         reportError(description);
      }
   }

   @Override
   public void onIceConnected() {
      final long delta = System.currentTimeMillis() - callStartTime;
      // iceConnected is set on the UI thread right before startCall, so taps and startCall see the
      // same state.
      activity.runOnUiThread(
          new Runnable() {
             @Override
             public void run() {
                iceConnected = true;
                startCall(VideoChatViewHelper.this);
             }
          }
      );
   }

   @Override
   public void onWebSocketMessage(String message, JSONObject json) {
      // Every signaling message is handed to the session unchanged.
      session.handleServerEvent(message, json);
   }
}
