/*
 * Runs a one-to-one WebRTC call screen that is either video or audio-only. onCreate reads the room
 * id and call kind from the launching intent and asks for camera and then microphone permission.
 * Only after both are granted does startCall build the EGL context, renderers, peer connection
 * client and websocket signaling client, and join the room. Signaling and peer-connection
 * callbacks are reposted with runOnUiThread before they touch peerConnectionClient or views. Two
 * VideoSinkProxy objects route local and remote frames to whichever renderer is fullscreen or
 * picture-in-picture, and effects chosen here or received from the peer are drawn per renderer.
 * hangUp releases everything and finishes the activity; errors, channel close, ICE loss and
 * onDestroy all lead to it.
 */
package com.renlevik.plugin.moxi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.webrtc.AHAGlRectDrawer;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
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

import app.call.FilterPanel;
import app.common.AppPreferences;
import app.core.EventData;
import app.core.VideoEffect;
import app.filters.AppUtils;
import app.filters.NoEffect;
import app.filters.PermissionHelper;
import app.filters.ShaderEffect;
import app.main.AudioStartCallback;
import app.main.DialogClickListener;
import app.main.PanelTabListener;
import quiz.BattleInfo;
import app.recycler.ui.UpdateListener;

/**
 * Static helpers take the activity as an explicit parameter and read its package-private fields
 * directly, so they share the same state as the instance methods.
 */
public class MoxiChatActivity extends AppCompatActivity {
    public static final int defaultValue = 0;
    /**
     * Created in startCall and shared by both renderers and the peer connection client; hangUp
     * releases it only inside the branch where peerConnectionClient is non-null.
     */
    private EglBase eglBase;
    /**
     * Null until the room is joined; onRemoteDescription reads its initiator flag, so a remote SDP
     * must not be processed before setupPeerConnection stores it.
     */
    AppRTCClient.SignalingParameters signalingParameters;
    WebSocketRTCClient signalingClient;
    /**
     * True between onStart and onStop and cleared by hangUp; showError uses it to choose between
     * an error dialog and an immediate hang-up.
     */
    private boolean started;
    private AppRTCClient.RoomConnectionParameters roomConnectionParameters;
    PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    /**
     * Only onIceConnected sets this true and onIceDisconnected sets it false; hangUp uses it to
     * pick RESULT_OK or RESULT_CANCELED.
     */
    private boolean iceConnected;
    /**
     * Set once by reportError so that only the first error is shown; it also stops onPeerConnected
     * from changing the UI after a failure.
     */
    private boolean errorOccurred;
    /**
     * True means the local camera is drawn fullscreen and the remote feed in the small view.
     * startCall sets it true while waiting, and onPeerConnected sets it false.
     */
    boolean swappedFeeds;
    private String roomId;
    private boolean videoCall;
    private PermissionHelper permissionHelper;
    /**
     * Remote frames go through this proxy. It is the only entry in sinkList, and setSwappedFeeds
     * retargets it without rebuilding the peer connection.
     */
    private final MoxiChatActivity.VideoSinkProxy remoteSinkProxy = new MoxiChatActivity.VideoSinkProxy();
    /**
     * Local camera frames go through this proxy, which is passed to createPeerConnection as the
     * local sink.
     */
    private final MoxiChatActivity.VideoSinkProxy localSinkProxy = new MoxiChatActivity.VideoSinkProxy();
    PeerConnectionClient peerConnectionClient = null;
    private AppRTCAudioManager audioManager = null;
    private TextView statusText;
    AHASurfaceViewRenderer pipVideoView = null;
    AHASurfaceViewRenderer fullscreenVideoView = null;
    /**
     * Filled in onCreate with remoteSinkProxy only and handed to createPeerConnection as the
     * remote sink list.
     */
    private final ArrayList<VideoSink> sinkList = new ArrayList<>();
    /**
     * Tracks the current default output so that toggleAudioDevice can flip it. Audio-only calls
     * switch it to EARPIECE once connected.
     */
    private AppRTCAudioManager.AudioDevice audioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
    /**
     * Set just before connectToRoom, so callbacks can measure elapsed time from the start of the
     * room join.
     */
    private long callStartTime = 0L;
    private boolean audioEnabled = true;
    boolean frontFacing = true;
    /**
     * Holds the last effect applied with local set to true, keyed by getType(). It is created
     * lazily with capacity 3 and never stores type 2; updateOverlay reads key 1 from it.
     */
    SparseArray<VideoEffect> effects;
    /**
     * Callbacks from WebSocketRTCClient. Each one that touches the peer connection or views
     * reposts its work to the UI thread first.
     */
    private final AppRTCClient.SignalingEvents signalingEvents = new AppRTCClient.SignalingEvents() {
        @Override
        public void onRemoteDescription(final SessionDescription sdp) {
            final long delta = System.currentTimeMillis() - MoxiChatActivity.this.callStartTime;
            MoxiChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A remote SDP can arrive before setup or after hangUp has nulled the client,
                    // and is then logged and dropped.
                    if (MoxiChatActivity.this.peerConnectionClient == null) {
                        Log.e("MoxiChatAct", "Received remote SDP for non-initilized peer connection.");
                        return;
                    }
                    MoxiChatActivity.this.peerConnectionClient.setRemoteDescription(sdp);
                    // Only the answering side creates an answer here; the initiator already sent
                    // its offer from setupPeerConnection.
                    if (!MoxiChatActivity.this.signalingParameters.initiator) {
                        MoxiChatActivity.this.peerConnectionClient.createAnswer();
                    }
                }
            });
        }

        @Override
        public void onWebSocketMessage(String eventType, JSONObject data) {
            try {
                // Messages of type "m" are only URL-decoded from field d and logged; "zan"
                // messages are ignored entirely.
                if (eventType.equals("m")) {
                    Log.i("MoxiChatAct", "got custom msg!!:" + URLDecoder.decode(data.getString("d"), "UTF-8"));
                } else if (!eventType.equals("zan")) {
                    if (eventType.equals("po")) {
                        Log.i("MoxiChatAct", "got prop on req!");
                    } else if (eventType.equals("pf")) {
                        Log.i("MoxiChatAct", "got prop off req!");
                    } else if (eventType.equals("aha")) {
                        // For "aha" events the k field selects the kind; only "effect" changes
                        // what is drawn.
                        String kind = data.getString("k");
                        if (kind.equals("effect")) {
                            JSONObject gt = data.getJSONObject("gt");
                            // org.json getJSONObject throws when gt is missing, so a missing gt
                            // ends in the catch below rather than in this null check.
                            if (gt != null) {
                                // Parsing runs on the callback thread; drawing is moved to the UI
                                // thread. With local set to true, applyEffect draws on whichever
                                // renderer currently shows the remote feed and records each effect
                                // in effects.
                                final List<VideoEffect> receivedEffects = VideoEffect.parseList(MoxiChatActivity.this, gt);
                                MoxiChatActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (VideoEffect effect : receivedEffects) {
                                            MoxiChatActivity.applyEffect(MoxiChatActivity.this, true, effect);
                                        }
                                    }
                                });
                            }
                        } else if ((!kind.equals("matched") || !data.has("vn") || !data.has("gt"))
                                && !data.has("e")) {
                            data.put("e", eventType);
                        }
                    } else {
                        // Any event type not handled above is shown to the user as a long toast
                        // naming the type.
                        AppUtils.showLongToastSafe(MoxiChatActivity.this, "Unknown event type:" + eventType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onChannelClose() {
            // hangUp releases views and renderers, so it has to run on the UI thread.
            MoxiChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MoxiChatActivity.this.hangUp();
                }
            });
        }

        @Override
        public void onChannelError(String description) {
            MoxiChatActivity.this.reportError(description);
        }

        @Override
        public void onConnectedToRoom(AppRTCClient.SignalingParameters params) {
            // The room parameters are handed to the UI thread in a separate task object.
            MoxiChatActivity.this.runOnUiThread(new RoomConnectedTask(MoxiChatActivity.this, params, 0));
        }

        @Override
        public void onRemoteIceCandidate(final IceCandidate candidate) {
            MoxiChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same guard as for remote SDP: candidates that arrive with no client are
                    // logged and discarded.
                    if (MoxiChatActivity.this.peerConnectionClient == null) {
                        Log.e("MoxiChatAct", "Received ICE candidate for a non-initialized peer connection.");
                        return;
                    }
                    MoxiChatActivity.this.peerConnectionClient.addRemoteIceCandidate(candidate);
                }
            });
        }

        @Override
        public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
            MoxiChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Candidate removals are dropped under the same condition as additions.
                    if (MoxiChatActivity.this.peerConnectionClient == null) {
                        Log.e("MoxiChatAct", "Received ICE candidate removals for a non-initialized peer connection.");
                        return;
                    }
                    MoxiChatActivity.this.peerConnectionClient.removeRemoteIceCandidates(candidates);
                }
            });
        }
    };
    /**
     * Callbacks from PeerConnectionClient about the local side. Local candidates and SDP are
     * forwarded through the signaling client, and connection state is kept in iceConnected.
     */
    private final PeerConnectionClient.PeerConnectionEvents peerConnectionEvents = new PeerConnectionClient.PeerConnectionEvents() {
        @Override
        public void onIceConnected() {
            final long delta = System.currentTimeMillis() - MoxiChatActivity.this.callStartTime;
            MoxiChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // iceConnected is set before onPeerConnected runs, so a later hangUp reports
                    // RESULT_OK unless an error occurred.
                    MoxiChatActivity.this.iceConnected = true;
                    MoxiChatActivity.onPeerConnected(MoxiChatActivity.this);
                }
            });
        }

        @Override
        public void onLocalDescription(SessionDescription sdp) {
            final long delta = System.currentTimeMillis() - MoxiChatActivity.this.callStartTime;
            // The SDP and the milliseconds since callStartTime are passed to a separate runnable
            // on the UI thread.
            MoxiChatActivity.this.runOnUiThread(new LocalDescriptionRunnable(MoxiChatActivity.this, sdp, delta));
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            MoxiChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // signalingClient is null after hangUp, so candidates gathered during teardown
                    // are not sent.
                    if (MoxiChatActivity.this.signalingClient != null) {
                        MoxiChatActivity.this.signalingClient.sendLocalIceCandidate(candidate);
                    }
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            MoxiChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MoxiChatActivity.this.signalingClient != null) {
                        MoxiChatActivity.this.signalingClient.sendLocalIceCandidateRemovals(candidates);
                    }
                }
            });
        }

        @Override
        public void onIceDisconnected() {
            MoxiChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Losing ICE ends the call; clearing iceConnected first makes hangUp report
                    // RESULT_CANCELED.
                    MoxiChatActivity.this.iceConnected = false;
                    MoxiChatActivity.this.hangUp();
                }
            });
        }

        @Override
        public void onPeerConnectionClosed() {
        }

        @Override
        public void onPeerConnectionError(String description) {
            MoxiChatActivity.this.reportError(description);
        }

        @Override
        public void onPeerConnectionStatsReady(StatsReport[] reports) {
            MoxiChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!MoxiChatActivity.this.errorOccurred) {
                        boolean connected = MoxiChatActivity.this.iceConnected;
                    }
                }
            });
        }
    };

    /**
     * The filter lists the four host broadcast actions. It is built here because intentFilter is
     * final, and onStart registers intentReceiver with it.
     */
    public MoxiChatActivity() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("chrl.aem");
        filter.addAction("chrl.rejected");
        filter.addAction("chrl.accped");
        filter.addAction("chrl.bzy");
        this.intentFilter = filter;
    }

    /**
     * Stores the room parameters, opens a camera for video calls, creates the peer connection and
     * then starts offer or answer. Both camera flags require API 23 or higher, so older devices
     * use Camera1 without texture capture.
     */
    static void setupPeerConnection(MoxiChatActivity activity, final AppRTCClient.SignalingParameters signalingParams) {
        final long timestamp = System.currentTimeMillis();

        activity.signalingParameters = signalingParams;

        VideoCapturer videoCapturer = null;

        if (activity.peerConnectionParameters.videoCallEnabled) {
            boolean captureToTexture = Build.VERSION.SDK_INT >= 23;
            boolean useCamera2 = Camera2Enumerator.isSupported(activity) && Build.VERSION.SDK_INT >= 23;
            if (useCamera2 && !captureToTexture) {
                activity.reportError("need capture to texture");
            } else {
                if (useCamera2) {
                    Logging.d("MoxiChatAct", "Creating capturer using camera2 API.");
                    // createCapturer tries front cameras first and records the choice in
                    // frontFacing, which updateMirror reads.
                    videoCapturer = activity.createCapturer(new Camera2Enumerator(activity));
                } else {
                    Logging.d("MoxiChatAct", "Creating capturer using camera1 API.");
                    videoCapturer = activity.createCapturer(new Camera1Enumerator(captureToTexture));
                }

                // When no camera opens, the error is reported, yet createPeerConnection below
                // still runs with a null capturer.
                if (videoCapturer == null) {
                    activity.reportError("Failed to open camera");
                    videoCapturer = null;
                }
            }
        }

        activity.peerConnectionClient.createPeerConnection(activity.localSinkProxy, activity.sinkList, videoCapturer, activity.signalingParameters);
        // The initiator sends an offer. The other side applies any offer already delivered with
        // the room parameters, answers, and then adds the queued candidates. The remote
        // description must be set before createAnswer.
        if (activity.signalingParameters.initiator) {
            activity.peerConnectionClient.createOffer();
        } else {
            if (signalingParams.offerSdp != null) {
                activity.peerConnectionClient.setRemoteDescription(signalingParams.offerSdp);
                activity.peerConnectionClient.createAnswer();
            }

            if (signalingParams.iceCandidates != null) {
                for (IceCandidate iceCandidate : signalingParams.iceCandidates) {
                    activity.peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }

    }
    /**
     * Runs on the UI thread once ICE connects, and does nothing if the client is gone or an error
     * was reported. Stats events are requested every 1000 ms.
     */
    static void onPeerConnected(MoxiChatActivity activity) {
        final long timestamp = System.currentTimeMillis();

        if (activity.peerConnectionClient != null && !activity.errorOccurred) {
            activity.peerConnectionClient.enableStatsEvents(true, 1000);

            if (activity.videoCall) {
                // Once connected, the remote feed moves to fullscreen and the local preview to the
                // small view.
                activity.setSwappedFeeds(false);

                // The end-call button is replaced by the exit button, and the small view hidden in
                // startCall is shown.
                activity.findViewById(R.id.bt_end_call).setVisibility(View.GONE);
                activity.findViewById(R.id.bt_exit).setVisibility(View.VISIBLE);

                activity.pipVideoView.setVisibility(View.VISIBLE);
                activity.statusText.setVisibility(View.GONE);

                // send the locally stored effects to the peer

                JSONObject ext = AppPreferences.getJsonCache(activity, "com.renlevik.plugin.moxi");

                // The cached effects are sent to the peer as an "aha"/"effect" event with the list
                // under gt, the same shape onWebSocketMessage applies on receipt. A missing or
                // empty cache sends nothing.
                if (ext != null && ext.length() > 0) {
                    JSONObject event = new JSONObject();

                    try {

                        event.put("e", "aha");
                        event.put("k", "effect");
                        event.put("gt", ext);

                        EventData eventData = EventData.wrap(event);

                        if (activity.signalingClient != null) {
                            activity.signalingClient.sendEvent(eventData);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                // Audio-only calls start a chronometer from the moment of connection and route
                // sound to the earpiece.
                activity.statusText.setText(R.string.audioOnly);

                Chronometer timer = (Chronometer) activity.findViewById(R.id.audio_timer);
                timer.setBase(SystemClock.elapsedRealtime());
                timer.setVisibility(View.VISIBLE);
                timer.start();

                activity.audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                // audioDevice is kept in step with the manager so that the next toggleAudioDevice
                // goes back to speakerphone.
                activity.audioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;

                Toast.makeText(activity, R.string.hint_place_phone_to_ear, Toast.LENGTH_LONG).show();
            }

            // The bottom controls become visible only after connection, for both call kinds.
            activity.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        }
    }
    /**
     * May be called from any thread. The flag is checked and set on the UI thread, so only the
     * first error reaches showError.
     */
    private void reportError(final String errorMessage) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!MoxiChatActivity.this.errorOccurred) {
                    MoxiChatActivity.this.errorOccurred = true;
                    MoxiChatActivity.showError(MoxiChatActivity.this, errorMessage);
                }
            }
        });
    }
    /**
     * Handles the host broadcasts registered in onStart. Accepted broadcasts match no branch and
     * cause no action.
     */
    private final BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("chrl.aem")) {
                    // When chrl.dt equals 120, a dialog built from the not-enough-points strings
                    // is shown. Its positive button fires the chrl.buy_pots action and finishes
                    // the call screen; its negative button only closes the dialog.
                    if (intent.getIntExtra("chrl.dt", -1) == 120) {
                        new AlertDialog.Builder(MoxiChatActivity.this)
                                .setTitle(R.string.title_not_enough_points)
                                .setMessage(R.string.text_not_enough_points)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent buyIntent = new Intent("chrl.buy_pots");
                                        MoxiChatActivity.this.startActivity(buyIntent);
                                        MoxiChatActivity.this.finish();
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } else {
                        // Any other chrl.aem broadcast shows the chrl.dt2 text as a long toast.
                        String message = intent.getStringExtra("chrl.dt2");
                        AppUtils.showLongToastSafe(MoxiChatActivity.this, message);
                    }
                } else if (action.equals("chrl.rejected")) {
                    // A declined or busy broadcast shows its message and finishes the activity;
                    // onDestroy then runs hangUp.
                    AppUtils.showLongToastResId(MoxiChatActivity.this, R.string.call_declined);
                    MoxiChatActivity.this.finish();
                } else if (!action.equals("chrl.accped") && action.equals("chrl.bzy")) {
                    AppUtils.showLongToastResId(MoxiChatActivity.this, R.string.user_busy);
                    MoxiChatActivity.this.finish();
                }
            } catch (Exception e) {
                // A broadcast with no action throws at action.equals and is logged here.
                Log.e("MoxiChatAct", "ERROR in receiveIntent");
            }
        }
    };
    private final IntentFilter intentFilter;
    private FilterPanel menuDialog = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Has effect only on audio-only calls. isHigh chooses a bright screen lock that wakes the
     * device over a proximity screen-off lock. A held lock is released before it is replaced, so
     * at most one is held.
     */
    static void acquireWakeLock(MoxiChatActivity activity, boolean isHigh) {

        if (!activity.videoCall) {

            PowerManager powerManager = (PowerManager) activity.getSystemService(POWER_SERVICE);

            int flags = isHigh ? PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP : PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;

            if (activity.wakeLock != null && activity.wakeLock.isHeld()) {
                activity.wakeLock.release();
            }

            activity.wakeLock = powerManager.newWakeLock(flags, "moxi_chat:tag");
            activity.wakeLock.acquire();
        }
    }

    // Returns the new state.
    static boolean toggleMic(MoxiChatActivity activity) {

        // Without a client the mic state is not flipped, and the unchanged value is returned.
        if (activity.peerConnectionClient != null) {

            activity.audioEnabled = !activity.audioEnabled;

            activity.peerConnectionClient.setAudioEnabled(activity.audioEnabled);
        }

        return activity.audioEnabled;
    }
    /**
     * The panel is built on first use. Later calls show or hide it.
     */
    static void showMenu(final MoxiChatActivity activity) {

        if (activity.menuDialog != null) {
            activity.menuDialog.toggle();
        }
        else {
            // menuDialog is also read by toggleControls and onKeyDown, which hide the panel before
            // doing anything else.
            activity.menuDialog = new MoxiSessionHandler(activity, activity);
        }
    }
    /**
     * Makes two passes over the camera names, front-facing first and then the rest. A camera whose
     * capturer comes back null is skipped, and null is returned only when none opens.
     */
    private VideoCapturer createCapturer(CameraEnumerator enumerator) {
        String[] deviceNames = enumerator.getDeviceNames();
        Logging.d("MoxiChatAct", "Looking for front facing cameras.");

        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d("MoxiChatAct", "Creating front facing camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    this.frontFacing = true;
                    return videoCapturer;
                }
            }
        }

        Logging.d("MoxiChatAct", "Looking for other cameras.");

        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d("MoxiChatAct", "Creating other camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    this.frontFacing = false;
                    return videoCapturer;
                }
            }
        }

        return null;
    }
    /**
     * If the filter panel is showing, this call only hides it; otherwise it shows or hides the
     * bottom control bar.
     */
    public static void toggleControls(final MoxiChatActivity activity) {

        if (activity.menuDialog != null && activity.menuDialog.isShowing()) {
            activity.menuDialog.hide();
        }
        else {
            View ctrView = activity.findViewById(R.id.layout_bottom);
            ctrView.setVisibility(ctrView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
    public static void dismissAndHangUp(MoxiChatActivity activity, DialogInterface dialog) {
        // The dialog is cancelled before hangUp finishes the activity.
        dialog.cancel();
        activity.hangUp();
    }
    /**
     * When the activity is not started, there is no visible screen for a dialog, so the call is
     * hung up at once. Otherwise a non-cancelable dialog waits for its button.
     */
    static void showError(MoxiChatActivity activity, String message) {
        if (!activity.started) {
            Log.e("MoxiChatAct", "Critical error: " + message);
            activity.hangUp();
        }
        else {
            new AlertDialog.Builder(activity).setTitle("Error").setMessage(message).setCancelable(false).setNeutralButton(R.string.ok, new DialogClickListener(activity, 1)).create().show();
        }
    }
    /**
     * Runs only from the permission callback after the microphone request succeeds. The EGL
     * context has to exist before either renderer is initialised with it.
     */
    static void startCall(final MoxiChatActivity activity) {
        activity.eglBase = EglBase.create();

        if (activity.videoCall) {
            activity.pipVideoView.init(activity.eglBase.getEglBaseContext(), new AHAGlRectDrawer(), null);
            activity.pipVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            activity.pipVideoView.setVisibility(View.INVISIBLE); // making it visible later

            activity.fullscreenVideoView.init(activity.eglBase.getEglBaseContext(), new AHAGlRectDrawer(), null);
            activity.fullscreenVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

            // Before connection the local preview is shown fullscreen; onPeerConnected swaps it
            // back.
            activity.setSwappedFeeds(true);
        }

        // Video is enabled only for video calls; the other connection settings are fixed here.
        activity.peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(activity.videoCall, false, false, 640, 480, 0, 1000, "VP8", true, false, 32, "OPUS", false, false, false, false, false, false, false, false, false, null);
        activity.signalingClient = new WebSocketRTCClient(activity.signalingEvents);

        activity.roomConnectionParameters = new AppRTCClient.RoomConnectionParameters("https://rtc.example", activity.roomId, false, null);

        // The client and its factory are built before connectToRoom, so room callbacks find a
        // ready client.
        activity.peerConnectionClient = new PeerConnectionClient(activity.getApplicationContext(), activity.eglBase, activity.peerConnectionParameters, activity.peerConnectionEvents);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

        activity.peerConnectionClient.createPeerConnectionFactory(options);


        if (activity.signalingClient == null) {
            Log.e("MoxiChatAct", "AppRTC client is not allocated for a call.");
        }
        else {
            activity.callStartTime = System.currentTimeMillis();

            activity.signalingClient.connectToRoom(activity.roomConnectionParameters);

            // Create and audio manager that will take care of audio routing,
            // audio modes, audio device enumeration etc.
            activity.audioManager = AppRTCAudioManager.create(activity.getApplicationContext());

            try {
                activity.audioManager.start(new AudioStartCallback(activity, 0), activity.videoCall ? null : new AudioCallListener(activity));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Points each proxy at its renderer and fixes mirroring. Only on a real change are the two
     * renderers' shaders exchanged and both overlays redrawn. For example, a filter on the remote
     * feed in fullscreen moves to the small view when the feeds are swapped.
     */
    final void setSwappedFeeds(boolean isSwapped) {
        Logging.d("MoxiChatAct", "setSwappedFeeds: " + isSwapped);
        int changed = this.swappedFeeds != isSwapped ? 1 : 0;
        this.swappedFeeds = isSwapped;

        this.localSinkProxy.setTarget(isSwapped ? this.fullscreenVideoView : this.pipVideoView);
        this.remoteSinkProxy.setTarget(isSwapped ? this.pipVideoView : this.fullscreenVideoView);

        this.updateMirror();

        if (changed != 0) {
            ShaderEffect sFullscreen = this.fullscreenVideoView.getCurrentEffect();
            ShaderEffect sPip = this.pipVideoView.getCurrentEffect();

            this.pipVideoView.updateShader(sFullscreen);
            this.fullscreenVideoView.updateShader(sPip);

            this.updateOverlay(true, true);
            this.updateOverlay(false, true);
        }

    }
    /**
     * Only the renderer showing a front camera's local feed is mirrored. With swappedFeeds false
     * and frontFacing true, the small view is mirrored and fullscreen is not.
     */
    final void updateMirror() {
        if (this.pipVideoView != null) {
            this.pipVideoView.setMirror(!this.swappedFeeds && this.frontFacing);
        }

        if (this.fullscreenVideoView != null) {
            this.fullscreenVideoView.setMirror(this.swappedFeeds && this.frontFacing);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper gets the result first; the superclass sees it only when the helper is
        // absent or declines it.
        if (this.permissionHelper == null || !this.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same delegation as for permission results, keyed only by the request code.
        if (this.permissionHelper == null || !this.permissionHelper.onActivityResult(requestCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout draws under transparent system bars, and the screen is kept on and turned on
        // while the call screen is open.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.setContentView(R.layout.activity_solo_calling_app);
        // The room id comes from chrl.dt2. chrl.dt4 selects a video call, and a call is treated as
        // video when the extra is absent.
        this.roomId = this.getIntent().getStringExtra("chrl.dt2");
        this.videoCall = this.getIntent().getBooleanExtra("chrl.dt4", true);
        this.iceConnected = false;
        this.signalingParameters = null;

        if (this.videoCall) {
            this.pipVideoView = (AHASurfaceViewRenderer)this.findViewById(R.id.pip_video_view);
            this.fullscreenVideoView = (AHASurfaceViewRenderer)this.findViewById(R.id.fullscreen_video_view);

            // The small view's surface is placed above the fullscreen surface so that it stays
            // visible.
            this.pipVideoView.setZOrderMediaOverlay(true);

            this.pipVideoView.setEnableHardwareScaler(true);
            this.fullscreenVideoView.setEnableHardwareScaler(true);
        }
        else {
            this.findViewById(R.id.pip_video_view).setVisibility(View.GONE);
            this.findViewById(R.id.fullscreen_video_view).setVisibility(View.GONE);
        }

        this.statusText = (TextView)this.findViewById(R.id.tv_call_status);
        this.statusText.setText(R.string.please_wait);

        final ButtonClickListener buttonClickListener = new ButtonClickListener(this);
        this.findViewById(R.id.bt_exit).setOnClickListener(buttonClickListener);
        this.findViewById(R.id.bt_end_call).setOnClickListener(buttonClickListener);

        // The camera switch button is wired only for video calls on devices with at least two
        // cameras, and hidden otherwise.
        if (Camera.getNumberOfCameras() >= 2 && this.videoCall) {
            this.findViewById(R.id.bt_camera).setOnClickListener(buttonClickListener);
        } else {
            this.findViewById(R.id.bt_camera).setVisibility(View.GONE);
        }

        this.findViewById(R.id.bt_mic).setOnClickListener(buttonClickListener);

        ImageView soundDeviceIcon = (ImageView)this.findViewById(R.id.bt_sound_device);
        View filterButton = this.findViewById(R.id.bt_filter);

        // Video calls hide the sound-device button and use the filter button. Audio-only calls do
        // the reverse and show the contact's name and avatar.
        if (this.videoCall) {
            soundDeviceIcon.setVisibility(View.GONE);
            filterButton.setOnClickListener(buttonClickListener);
        }
        else {

            // SOLO call

            soundDeviceIcon.setOnClickListener(buttonClickListener);
            soundDeviceIcon.setImageResource(R.drawable.img_toggle_mute_on_solo);

            filterButton.setVisibility(View.GONE);

            // Name and avatar come from chrl.dt5 and chrl.dt6; any failure while showing them is
            // printed and the screen continues.
            try { // optional solo display parameters

                TextView contactNameLarge = (TextView)this.findViewById(R.id.tv_name_large);

                contactNameLarge.setText(this.getIntent().getStringExtra("chrl.dt5"));
                contactNameLarge.setVisibility(View.VISIBLE);

                final String avatarLarge = this.getIntent().getStringExtra("chrl.dt6");

                ImageView thumb = (ImageView) this.findViewById(R.id.iv_avatar_large);
                thumb.setVisibility(View.VISIBLE);

                BattleInfo.loadImage(this, thumb, avatarLarge, 2, new ImageUpdateListener(this, thumb, avatarLarge));
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (this.videoCall) {
            // Only video calls have a draggable small view.
            this.findViewById(R.id.pip_video_container).setOnTouchListener(new DragTouchListener(this));
        }

        PanelTabListener viewClickListener = new PanelTabListener(this, 1);

        // Taps on the fullscreen video, or on the whole layout in audio-only calls, go to the same
        // panel listener.
        if (this.videoCall) {
            this.fullscreenVideoView.setOnClickListener(viewClickListener);
        } else {
            this.findViewById(R.id.layout_total).setOnClickListener(viewClickListener);
        }

        // Must be added before startCall, because setupPeerConnection passes this list to the peer
        // connection.
        this.sinkList.add(this.remoteSinkProxy);

        this.permissionHelper = new PermissionHelper(this);

        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public String getRationaleMessage(int requestCode) {
                String message;
                // Rationale text per request code: 105 is the camera request and 106 the
                // microphone request. Unknown codes get an empty string.
                switch (requestCode) {

                case 105:
                    message = MoxiChatActivity.this.getString(R.string.permission_camera_explain);
                    break;
                case 106:
                    message = MoxiChatActivity.this.getString(R.string.permission_audio_camera_set_in_settings);
                    break;
                default:
                    message = "";

                }

                return message;
            }
            @Override
            public String getDeniedMessage(int requestCode) {
                String message;
                switch (requestCode) {
                case 105:
                case 106:
                    message = MoxiChatActivity.this.getString(R.string.permission_audio_camera_set_in_settings);
                    break;
                default:
                    message = "";

                }

                return message;
            }
            @Override
            public void onResult(int requestCode, int result) {

                // A result of 0 moves the chain forward: camera leads to the microphone request,
                // and microphone leads to startCall. A result of 3 finishes the activity, and any
                // other result asks for the same permission again.
                if (result == 0) {

                    switch (requestCode) {
                    case 105:
                        MoxiChatActivity.this.permissionHelper.requestPermission("android.permission.RECORD_AUDIO", 106, this);

                        break;
                    case 106:
                        MoxiChatActivity.startCall(MoxiChatActivity.this);
                        break;
                    default:

                    }

                }
                else if (result == 3) {

                    MoxiChatActivity.this.finish();

                }
                else {

                    switch (requestCode) {
                    case 105:
                        MoxiChatActivity.this.permissionHelper.requestPermission("android.permission.CAMERA", 105, this);
                        break;
                    case 106:
                        MoxiChatActivity.this.permissionHelper.requestPermission("android.permission.RECORD_AUDIO", 106, this);
                        break;
                    default:

                    }

                }
            }
        };
        // The chain starts with the camera for both call kinds, so audio-only calls also ask for
        // camera permission before the call starts.
        this.permissionHelper.requestPermission("android.permission.CAMERA", 105, callback);


    }
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the filter panel; only when it is not showing does normal back
        // handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.menuDialog != null && this.menuDialog.isShowing()) {
            this.menuDialog.hide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected final void onDestroy() {
        // The process-wide default uncaught exception handler is cleared before the call is torn
        // down.
        Thread.setDefaultUncaughtExceptionHandler(null);
        this.hangUp();
        this.started = false;
        super.onDestroy();
    }
    @Override
    public final void onStart() {
        super.onStart();
        // The video source is restarted after a stop, and the receiver is registered so host
        // broadcasts reach this screen while it is visible.
        this.started = true;

        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.startVideoSource();
        }

        // The host's broadcasts come from another app, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(this.intentReceiver, this.intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(this.intentReceiver, this.intentFilter);
        }
    }
    @Override
    public final void onStop() {
        super.onStop();
        // Mirrors onStart: the video source stops and the receiver registered there is
        // unregistered.
        this.started = false;

        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.stopVideoSource();
        }

        this.unregisterReceiver(this.intentReceiver);
    }
    /**
     * Can run more than once, from channel close, ICE loss, an error or onDestroy. Each resource
     * is nulled after release, so later calls skip it. The proxies are detached first so that
     * frames arriving during teardown are dropped instead of reaching released renderers.
     */
    final void hangUp() {
        this.started = false;

        this.remoteSinkProxy.setTarget((VideoSink)null);
        this.localSinkProxy.setTarget((VideoSink)null);

        if (this.signalingClient != null) {
            this.signalingClient.disconnectFromRoom();
            this.signalingClient = null;
        }

        if (this.pipVideoView != null) {
            this.pipVideoView.release();
            this.pipVideoView = null;
        }

        if (this.fullscreenVideoView != null) {
            this.fullscreenVideoView.release();
            this.fullscreenVideoView = null;
        }

        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.close();
            // eglBase is released after the client that uses it is closed.
            this.eglBase.release();
            this.peerConnectionClient = null;
        }

        if (this.audioManager != null) {

            try {
                this.audioManager.stop();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            this.audioManager = null;
        }

        // RESULT_OK is set only if ICE connected and no error happened. In every other case
        // RESULT_CANCELED is set.
        if (this.iceConnected && !this.errorOccurred) {
            this.setResult(RESULT_OK);
        } else {
            this.setResult(RESULT_CANCELED);
        }

        try {

            // Releases any wake lock from acquireWakeLock; failures are only printed.
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // finish ends the activity, so onDestroy calls hangUp once more and finds everything
        // already released.
        this.finish();
    }
    /**
     * Flips between speakerphone and earpiece, and any other value becomes speakerphone. Without
     * an audio manager nothing changes and the current device is returned.
     */
    public final AppRTCAudioManager.AudioDevice toggleAudioDevice() {
        if (this.audioManager != null) {
            if (AppRTCAudioManager.AudioDevice.SPEAKER_PHONE.equals(this.audioDevice)) {
                this.audioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
            } else {
                this.audioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
            }

            this.audioManager.setDefaultAudioDevice(this.audioDevice);
        }

        return this.audioDevice;
    }
    // effect types: 0 = shader filter, 1 = overlay, 2 = extra call
    static void applyEffect(MoxiChatActivity activity, final boolean local, final VideoEffect effect) {

        AHASurfaceViewRenderer renderView;

        // With local true, the effect goes on the renderer showing the remote feed: fullscreen
        // when unswapped, the small view when swapped. Types 0 and 1 are also recorded in effects.
        if (local) {
            renderView = activity.swappedFeeds ? activity.pipVideoView : activity.fullscreenVideoView;

            if (effect != null && effect.getType() != 2) {
                if (activity.effects == null) {
                    activity.effects = new SparseArray<>(3);
                }
                activity.effects.put(effect.getType(), effect);
            }
        }
        else {

            // With local false, the effect goes on the renderer showing this device's camera, is
            // sent to the peer, and is saved to the cache that onPeerConnected sends later; null
            // is saved too.
            renderView = activity.swappedFeeds ? activity.fullscreenVideoView : activity.pipVideoView;

            if (effect != null && activity.signalingClient != null) {
                activity.signalingClient.sendEvent(effect.toJson());
            }

            AppPreferences.saveMatchExtra(activity, effect, "com.renlevik.plugin.moxi");
        }

        // A null effect clears only the shader, to NoEffect. Overlays are left as they are.
        if (effect == null) {

            if (renderView != null) {
                renderView.updateShader(new NoEffect());
            }

            return;
        }

        // A type 0 effect without a filter also falls back to NoEffect.
        if (effect.getType() == 0) {
            if (renderView != null) {
                ShaderEffect shader = effect.getFilter();

                if (shader != null) {
                    renderView.updateShader(shader);
                }
                else {
                    renderView.updateShader(new NoEffect());
                }
            }
        }
        else if (effect.getType() == 1) {
            // Overlays are redrawn from stored state. local true calls updateOverlay with false,
            // which reads key 1 from effects; local false reads the saved cache.
            activity.updateOverlay(!local, true);
        }
        else if (effect.getType() == 2 && local) {
            // A type 2 effect opens FilterPanel only when it comes with local set to true.
            FilterPanel.show(activity, effect, effect.variant);
        }

    }
    /**
     * Picks the overlay effect and its renderer on the UI thread. local true takes the first type
     * 1 effect in the saved cache and draws it on the local feed's renderer; otherwise key 1 of
     * effects is drawn on the remote feed's renderer.
     */
    final void updateOverlay(final boolean local, final boolean lowered) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                VideoEffect effect = null;

                if (local) {
                    ArrayList<VideoEffect> effects = (ArrayList)VideoEffect.parseList(MoxiChatActivity.this, AppPreferences.getJsonCache(MoxiChatActivity.this, "com.renlevik.plugin.moxi"));

                    if (effects.size() > 0) {
                        for (VideoEffect ve : effects) {
                            if (ve.getType() == 1) {
                                effect = ve;
                                break;
                            }
                        }
                    }
                }
                else if (MoxiChatActivity.this.effects != null) {
                    effect = (VideoEffect)MoxiChatActivity.this.effects.get(1);
                }

                AHASurfaceViewRenderer renderView = null;

                // With swappedFeeds false, local true maps to the small view and local false to
                // fullscreen, matching where setSwappedFeeds sends each proxy.
                if (MoxiChatActivity.this.swappedFeeds && local || !MoxiChatActivity.this.swappedFeeds && !local) {
                    renderView = MoxiChatActivity.this.fullscreenVideoView;
                }
                else {
                    renderView = MoxiChatActivity.this.pipVideoView;
                }

                if (effect != null) {
                    // When lowered is true, an update from applyToRenderer triggers one more pass
                    // with lowered false. That pass passes no listener, so the redraw cannot
                    // repeat.
                    effect.applyToRenderer(MoxiChatActivity.this, renderView, lowered ? new UpdateListener() {
                        @Override
                        public void onUpdate(int what, Object object) {
                            try {
                                updateOverlay(local, false);
                            } catch (Exception e) {e.printStackTrace();}
                        }

                    } : null);
                }
                else {
                    // With no overlay effect, the renderer's frame drawable is cleared.
                    renderView.updateFrameDrawable(null);
                }
            }
        });
    }
    /**
     * Forwards frames to a replaceable target. Both methods are synchronized so that setTarget on
     * the UI thread never interleaves with onFrame on WebRTC's frame threads. While the target is
     * null, frames are logged and dropped.
     */
    public static final class VideoSinkProxy implements VideoSink {
        private VideoSink target;

        public VideoSinkProxy() {
        }

        public final synchronized void setTarget(VideoSink target) {
            this.target = target;
        }

        @Override
        public final synchronized void onFrame(VideoFrame frame) {
            if (this.target == null) {
                Logging.d("MoxiChatAct", "Dropping frame in proxy because target is null.");
            } else {
                this.target.onFrame(frame);
            }
        }
    }
}
