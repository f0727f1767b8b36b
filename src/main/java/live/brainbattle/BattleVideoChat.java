/*
 * Runs one camera-and-audio battle call inside a game activity. bindViews wires the two surface
 * renderers, builds peer-connection settings from intent extras and joins the signaling room; the
 * signaling callbacks then drive startCall, the offer/answer exchange and the relay of ICE
 * candidates. Local and remote video pass through FrameSizeSink wrappers that remember the latest
 * rotated frame size, which the first-frame layout code uses to place the header, panel and avatar
 * under the local video. beginBattle marks the match as running and stamps session.startTime.
 * endCall turns that time into a duration, reports it, and tears down signaling, peer connection,
 * renderers and audio in that order. It then either finishes the activity or resets state for
 * another bindViews, while much UI work is posted to the UI thread or to the shared handler, whose
 * pending tasks are dropped when the peer connection closes.
 */
package live.brainbattle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import api.EndCallRequest;
import api.StartCallRequest;
import app.battle.AudioEventsHandler;
import app.battle.AvatarLoader;
import app.battle.BitmapCache;
import app.battle.BuddyManager;
import app.battle.BuddySync;
import app.battle.DialogCancelListener;
import app.battle.HostRefreshRunnable;
import app.battle.HostRunnable;
import app.battle.HostStepRunnable;
import app.battle.MatchUpdateCallback;
import app.battle.NoopCallbacks;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import check.CustomMessageTask;
import app.common.AppPreferences;
import app.core.EventData;
import app.core.VideoEffect;
import app.filters.AppUtils;
import app.filters.NoEffect;
import app.filters.ShaderEffect;
import app.call2.BaseChatFragment;
import app.call2.BattleHost;
import app.call2.BattleSession;
import app.main.BackgroundTask;
import quiz.BattleInfo;
import quiz.BattleRecord;
import app.api.AnalyticsTask;

import com.renlevik.plugin.moxi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.CallFragment;
import org.appspot.apprtc.PeerConnectionClient;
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
import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * One object implements the call UI callbacks, the signaling events and the peer-connection
 * events, so every network callback lands here and is routed to peerConnection, to signalingClient
 * or to the hosting activity.
 */
public final class BattleVideoChat extends BaseChatFragment implements CallFragment.OnCallEvents, AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents, View.OnClickListener {

    /**
     * Assigned in bindViews and set to null by endCall; the static helpers and renderer callbacks
     * check it before use.
     */
    public AHASurfaceViewRenderer localRenderer;
    public AHASurfaceViewRenderer remoteRenderer;
    /**
     * Created in bindViews and set back to null in endCall; the event handlers check it for null
     * because signaling callbacks can still arrive after teardown.
     */
    public PeerConnectionClient peerConnection;
    /**
     * Wall-clock time when the room connection was started in bindViews; onIceConnected reports
     * the time elapsed since it.
     */
    public long callStartTime;
    /**
     * Set by beginBattle. endCall passes its negation as the no-answer flag to analytics, and
     * restoreLayout shows the report avatar only while it is false.
     */
    public boolean callStarted;

    final Activity activity;
    /**
     * Popup hints opened by showReportHint; dismissHints closes each one and empties the list.
     */
    final ArrayList<PopupWindow> hintWindows;
    /**
     * Holds the session id, opponent, mode, video flag and start time that this chat reads and
     * updates.
     */
    private final BattleCallView session;
    /**
     * Created in the constructor on that thread's looper. It carries the delayed hint dismissal
     * and the delayed tasks posted by beginBattle, and onPeerConnectionClosed drops all of them.
     */
    private final Handler handler;
    /**
     * Both sinks sit between the peer connection and the renderers, so the last frame size is
     * known and the remote feed can be cut off by clearing its target.
     */
    private final FrameSizeSink remoteFrameSink;
    private final FrameSizeSink localFrameSink;
    /**
     * Copied from session.mode at construction. With 0, the end of a call is reported through
     * EndCallRequest and a BattleRecord is stored; any other value sends an AnalyticsTask instead.
     */
    private int gameMode;
    private Intent intent;
    /**
     * Shared EGL context used to initialize both renderers and the peer connection client.
     */
    private EglBase eglBase;
    private AppRTCClient.RoomConnectionParameters roomParams;
    private PeerConnectionClient.PeerConnectionParameters peerParams;
    /**
     * Created in bindViews, then disconnected and nulled in endCall; sendSdp and the ICE relays
     * skip sending once it is null.
     */
    private WebSocketRTCClient signalingClient;
    /**
     * Room parameters from onConnectedToRoom. Their initiator flag decides whether local SDP is
     * sent as an offer or as an answer.
     */
    private AppRTCClient.SignalingParameters signalingParams;
    private AppRTCAudioManager audioManager;
    /**
     * Device last chosen by toggleSpeaker, starting at speakerphone; syncAudioDevice copies it to
     * the session.
     */
    private AppRTCAudioManager.AudioDevice audioDevice;
    /**
     * Effects keyed by their type, created lazily on the first effect that can be cached;
     * getEffectCount reads its size.
     */
    private HashMap<Integer, VideoEffect> shaderCache;
    /**
     * Latches the first critical error so onCriticalError acts only once, and endCall then reports
     * RESULT_CANCELED.
     */
    private boolean errorShown;
    /**
     * True from beginBattle until an ICE disconnect or a non-finishing endCall; decides whether
     * endCall sets RESULT_OK or RESULT_CANCELED.
     */
    private boolean callActive;
    /**
     * Set when onClick has already chosen the activity result, so endCall leaves that result
     * untouched.
     */
    private boolean resultSent;
    private boolean micEnabled;
    /**
     * Set true in the constructor and passed to StartCallRequest in beginBattle.
     */
    private boolean reportEnabled;
    /**
     * Set once the local first-frame branch of onRendererFirstFrame has resized the header, panel
     * and avatar; restoreLayout and onOpponentLeft rely on it.
     */
    private boolean layoutAdjusted;
    /**
     * Set by createCapturer from the camera it actually opened, and read by applyMirror.
     */
    boolean frontCamera;

    /**
     * Tries each front-facing device first and then each other device, returning the first
     * capturer that is created; null means no device produced one. For example, with a back camera
     * listed before a front camera, the front one is still tried first and frontCamera becomes
     * true.
     */
    private VideoCapturer createCapturer(final CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d("VideoChatViewHlpr", "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d("VideoChatViewHlpr", "Creating front facing camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    frontCamera = true;
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d("VideoChatViewHlpr", "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d("VideoChatViewHlpr", "Creating other camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    frontCamera = false;
                    return videoCapturer;
                }
            }
        }

        // No camera could be opened; startCall then shows an error and still creates the peer
        // connection, without a capturer.
        return null;
    }

    // Fix mirror.
    static void applyMirror(BattleVideoChat chat) {
        // Only a local preview from a front camera is mirrored; the remote view is always shown
        // unmirrored.
        if (chat.localRenderer != null) {
            chat.localRenderer.setMirror(chat.frontCamera);
        }
        if (chat.remoteRenderer != null) {
            chat.remoteRenderer.setMirror(false);
        }
    }

    /**
     * Does nothing outside MatchFlipActivityApp; otherwise it hops to the UI thread before
     * onRendererFirstFrame touches views.
     */
    static void postRendererReady(final BattleVideoChat chat, final boolean local, final boolean first) {
        final Activity activity = chat.activity;
        if (activity instanceof MatchFlipActivityApp) {
            activity.runOnUiThread(() -> onRendererFirstFrame(chat, local, first));
        }
    }

    /**
     * The channel id is captured now, so the listener can skip a frame if the activity has
     * switched channels before the frame arrives; activities that are not a BattleHost give a null
     * key and no such check. The 1.0f asks for bitmaps at full scale.
     */
    private static void addSnapshotListener(Activity activity, AHASurfaceViewRenderer renderer, String fileName, boolean remote, BaseChatFragment.CallListener callListener) {
        try {
            String expectedKey = activity instanceof BattleHost
                    ? ((BattleHost) activity).getChannelId()
                    : null;

            renderer.addFrameListener(new SnapshotFrameListener(activity, expectedKey, fileName, remote, callListener), 1.0f);
        } catch (Exception e) {
            // A failure to register is printed and ignored, so the caller's listener may then get
            // no snapshot for this renderer.
            e.printStackTrace();
        }
    }

    /**
     * Runs from onConnectedToRoom. signalingParams is stored first because onLocalDescription
     * reads it to choose between offer and answer.
     */
    private void startCall(final AppRTCClient.SignalingParameters params) {
        VideoCapturer videoCapturer = null;

        long startTime = System.currentTimeMillis();
        signalingParams = params;
        // The labeled block lets the camera2 texture check jump past capturer creation, leaving
        // videoCapturer null while the peer connection below is still created.
        openCamera:
        if (this.session.hasVideo) {
            // Routes peer-connection frames through the size-recording sinks into the renderers;
            // resetRemoteView later clears the remote target.
            localFrameSink.setSink(localRenderer);
            remoteFrameSink.setSink(remoteRenderer);

            localRenderer.setMirror(true);
            remoteRenderer.setMirror(false);

            // Camera2 is used when the device supports it and the CAMERA2 extra is not false. It
            // also needs capture to texture and API 23 (M) or newer; otherwise an error is shown
            // and no camera opens.
            if (Camera2Enumerator.isSupported(activity)
                    && intent.getBooleanExtra("org.appspot.apprtc.CAMERA2", true)) {
                boolean capToTex = intent.getBooleanExtra("org.appspot.apprtc.CAPTURETOTEXTURE", false);

                if (!capToTex || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showError(activity.getString(R.string.camera2_texture_only_error));
                    break openCamera;
                }

                Logging.d("VideoChatViewHlpr", "Creating capturer using camera2 API.");
                videoCapturer = createCapturer(new Camera2Enumerator(activity));
            } else {
                Logging.d("VideoChatViewHlpr", "Creating capturer using camera1 API.");
                // Camera1 captures to texture only when the extra asks for it and the device runs
                // API 23 or newer.
                videoCapturer = createCapturer(new Camera1Enumerator(intent.getBooleanExtra("org.appspot.apprtc.CAPTURETOTEXTURE", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M));
            }

            // showError only posts to the UI thread, so execution continues and the peer
            // connection is created without a capturer.
            if (videoCapturer == null) {
                showError("Failed to open camera");
            }

        }
        // With hasVideo false, videoCapturer is still null here as well.
        peerConnection.createPeerConnection(
                localFrameSink,
                remoteFrameSink,
                videoCapturer,
                signalingParams);

        // Only the initiator makes the offer. The answering side answers only when the room
        // already carried an offer; otherwise it waits for onRemoteDescription.
        if (signalingParams.initiator) {
            // Create offer. Offer SDP will be sent to answering client in
            // PeerConnectionEvents.onLocalDescription event.
            peerConnection.createOffer();

        } else {
            if (params.offerSdp != null) {
                peerConnection.setRemoteDescription(params.offerSdp);

                // Create answer. Answer SDP will be sent to offering client in
                // PeerConnectionEvents.onLocalDescription event.
                peerConnection.createAnswer();
            }
            // ICE candidates stored in the room are added after the remote description is set.
            if (params.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    peerConnection.addRemoteIceCandidate(iceCandidate);
                }
            }
        }
    }

    /**
     * Result codes: 0 shows win, 1 lose and 2 draw, and any other value leaves the label's
     * previous text. If any view is absent, an exception abandons the rest of the update after the
     * stack trace is printed.
     */
    private void showBattleResult(final int result) {
        try {
            final View resultPanel = activity.findViewById(R.id.battle_result_panel);
            resultPanel.setVisibility(View.VISIBLE);

            final TextView tvBattleResult = (TextView) resultPanel.findViewById(R.id.tv_battle_result);
            if (result == 2) {
                tvBattleResult.setText(R.string.result_draw);

            } else if (result == 0) {
                tvBattleResult.setText(R.string.result_win);

            } else if (result == 1) {
                tvBattleResult.setText(R.string.result_lose);
            }

            // Update user level
            TextView tvLevel = (TextView) resultPanel.findViewById(R.id.tv_usr_level);
            tvLevel.setText("Lv " + BuddySync.getBestStageText());

            // Update user stars
            TextView tvStars = (TextView) resultPanel.findViewById(R.id.tv_usr_stars);

            final Drawable dStar = ContextCompat.getDrawable(activity, R.drawable.star_full);
            // 15 dp in pixels, for example 45 px at density 3.0, used for both sides of the star
            // bounds.
            final int starSize = Math.round(AppUtils.dipToPx(activity, 15));
            dStar.setBounds(0, 0, starSize, starSize);

            tvStars.setCompoundDrawablesRelative(dStar, null, null, null);
            // Put the space between star icon and text on the side the layout direction needs
            if (ViewCompat.getLayoutDirection(resultPanel) == View.LAYOUT_DIRECTION_RTL) {
                tvStars.setText(BuddySync.getBestSlot() + " ");
            } else {
                tvStars.setText(" " + BuddySync.getBestSlot());
            }

            // Update hearts
            if (activity instanceof SoloGameActivityApp) {
                // Solo games hide the heart icon and relabel the next button as play again; other
                // activities show hearts through AvatarLoader.
                resultPanel.findViewById(R.id.iv_heart_result).setVisibility(View.GONE);
            } else {
                AvatarLoader.showHearts(activity, (ImageView) resultPanel.findViewById(R.id.iv_heart_result));
            }

            final Button nextButton = (Button) resultPanel.findViewById(R.id.bt_battle_next);
            if (activity instanceof SoloGameActivityApp) {
                nextButton.setText(R.string.play_again);
            }
            // onClick handles this button differently for solo and match-flip activities.
            nextButton.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With first true and local true, it places the header, battle panel and report avatar below
     * the local video and clears the renderer background. With first true and local false, it only
     * clears the background. With first false, it only attaches a VisibilityFrameListener.
     * bindViews passes local true with first false for the local renderer's first frame, and local
     * false with first true or false for the remote one.
     */
    public static void onRendererFirstFrame(BattleVideoChat battleVideoChat, boolean local, boolean first) {
        try {
            AHASurfaceViewRenderer videoRenderer = local
                    ? battleVideoChat.localRenderer
                    : battleVideoChat.remoteRenderer;

            if (first) {
                if (local) {
                    final View headerView = battleVideoChat.activity.findViewById(R.id.battle_header);

                    // Dynamic margins
                    final Point size = new Point();
                    // Copies the size under the same lock FrameSizeSink.onFrame uses, so width and
                    // height come from one frame.
                    synchronized (battleVideoChat.localFrameSink.size) {
                        final Point frameSize = battleVideoChat.localFrameSink.size;
                        size.set(frameSize.x, frameSize.y);
                    }

                    // Height of the local video scaled to the renderer's width. For example, a 480
                    // by 640 frame in a 360 px wide renderer gives 640 * 360 / 480 = 480 px.
                    // Before any frame, the sink's 3 by 4 start size gives the same 3:4 ratio.
                    // Integer division truncates.
                    final int localFrameHeight = size.y * battleVideoChat.localRenderer.getWidth() / size.x;

                    if (headerView != null) {
                        final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
                        // The header sits 25 dp below the video and the battle panel 80 dp below
                        // it; the header becomes visible only when an opponent is known.
                        marginParams.topMargin = localFrameHeight + AppUtils.dipToPx(battleVideoChat.activity, 25);

                        final BattleInfo meta = battleVideoChat.session.opponent;
                        if (meta != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                    }

                    final View battlePanel = battleVideoChat.activity.findViewById(R.id.battle_panel);
                    if (battlePanel != null) {
                        final ViewGroup.MarginLayoutParams panelMarginParams = (ViewGroup.MarginLayoutParams) battlePanel.getLayoutParams();
                        panelMarginParams.topMargin = localFrameHeight + AppUtils.dipToPx(battleVideoChat.activity, 80);
                    }

                    final View avatar = battleVideoChat.rootView.findViewById(R.id.iv_report_avatar);
                    if (avatar != null) {
                        final ViewGroup.LayoutParams avatarLayoutParams = avatar.getLayoutParams();
                        // The report avatar takes exactly the local video's height, so it covers
                        // the same strip.
                        avatarLayoutParams.height = localFrameHeight;

                        final BattleInfo meta = battleVideoChat.session.opponent;
                        if (meta != null) {
                            avatar.setVisibility(View.VISIBLE);
                        }
                    }

                    // Marks the layout as moved, so restoreLayout and onOpponentLeft know the
                    // avatar and header already have their places.
                    battleVideoChat.layoutAdjusted = true;
                }

                // Remove video Bkg after first frame rendered
                videoRenderer.setBackgroundColor(Color.TRANSPARENT);

            } else {
                videoRenderer.addFrameListener(new VisibilityFrameListener(battleVideoChat, local), 0f);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread for 3 seconds, then shows the result on the UI thread only if the
     * session still has an id at that moment.
     */
    public static void showResultDelayed(final BattleVideoChat chat, int localScore, int remoteScore, final int result) {
        try {
            Thread.sleep(3000);
            chat.activity.runOnUiThread(() -> {
                try {
                    if (chat.session.getSessionId() != null) {
                        chat.activity.findViewById(R.id.battle_panel).setVisibility(View.GONE);
                        chat.showBattleResult(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * errorShown makes this act once per chat. An inactive chat is finished without a prompt; an
     * active one shows a dialog that cannot be cancelled, whose single button is handled by
     * DialogCancelListener.
     */
    public static void onCriticalError(BattleVideoChat chat, String description) {
        if (!chat.errorShown) {
            chat.errorShown = true;
            if (!chat.active) {
                Log.e("VideoChatViewHlpr", "Critical error: " + description);
                chat.finishBattle();
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(chat.activity);
                builder.setTitle(chat.activity.getText(R.string.channel_error_title));
                builder.setMessage(description);
                builder.setCancelable(false);
                builder.setNeutralButton(R.string.ok, new DialogCancelListener(chat));
                builder.create().show();
            }
        }
    }

    /**
     * Passes each frame on to the current target sink and records its rotated width and height in
     * size, which other threads read under a lock on size. Both methods synchronize on the sink,
     * so a setSink(null) call cannot take effect halfway through delivering a frame.
     */
    private static final class FrameSizeSink implements VideoSink {
        final Point size;
        private VideoSink sink;

        FrameSizeSink() {
            // Nonzero start values keep the height computation in onRendererFirstFrame from
            // dividing by zero if it runs before the first frame.
            size = new Point(3, 4);
        }

        public synchronized void setSink(VideoSink sink) {
            this.sink = sink;
        }

        @Override
        public synchronized void onFrame(VideoFrame frame) {
            // A null frame is forwarded to the target without changing the stored size.
            if (frame != null) {
                synchronized (size) {
                    size.set(frame.getRotatedWidth(), frame.getRotatedHeight());
                }
            }

            // Frames that arrive before setSink, or after resetRemoteView cleared the target, are
            // dropped here once their size is recorded.
            if (sink == null) {
                return;
            }

            sink.onFrame(frame);
        }
    }

    /**
     * Constructor.
     */
    public BattleVideoChat(Activity activity, Intent intent, BattleCallView session, EglBase eglBase) {
        // Renderers and peer connection stay null until bindViews; audio starts on the
        // speakerphone with the microphone enabled.
        this.remoteRenderer = null;
        this.peerConnection = null;

        this.audioManager = null;
        this.callStartTime = 0;
        this.micEnabled = true;
        this.audioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
        this.callStarted = false;
        // new Handler() binds to the looper of the constructing thread, so construction has to
        // happen on a thread that has one.
        this.handler = new Handler();
        this.resultSent = false;
        this.frontCamera = true;
        this.activity = activity;
        this.session = session;
        this.remoteFrameSink = new FrameSizeSink();
        this.localFrameSink = new FrameSizeSink();
        this.gameMode = session.mode;
        this.callActive = false;
        this.signalingParams = null;
        this.hintWindows = new ArrayList<>(4);
        this.layoutAdjusted = false;

        this.intent = intent;
        this.eglBase = eglBase;

        // Changes the hosting activity's status bar as soon as the chat is built.
        AppUtils.setTransparentStatusBar(activity);

        this.reportEnabled = true;
    }

    /**
     * Called with the inflated view. A second call ends the previous call without finishing the
     * activity before rebinding. Setup then runs in order: renderers, peer-connection parameters
     * from the intent, factory, signaling client, room connection, then audio manager.
     */
    @Override
    public void bindViews(View view) {
        // A non-null localRenderer means an earlier bind is still live; endCall(false) tears it
        // down and resets the signaling and peer parameters.
        if (localRenderer != null) {
            endCall(false);
        }
        rootView = view;

        // Match-flip layouts hold each renderer as the first child of its container frame.
        if (activity instanceof MatchFlipActivityApp) {
            FrameLayout localC = (FrameLayout) rootView.findViewById(R.id.local_container);
            FrameLayout remoteC = (FrameLayout) rootView.findViewById(R.id.remote_container);

            localRenderer = (AHASurfaceViewRenderer) localC.getChildAt(0);
            remoteRenderer = (AHASurfaceViewRenderer) remoteC.getChildAt(0);
        }

        // An initialized renderer is reused by attaching a VideoEventRelay frame listener. A new
        // one is initialized with the shared EGL context and reports its first frame through the
        // events below.
        if (localRenderer.isInitialized()) {
            localRenderer.addFrameListener(new VideoEventRelay(this), 0f);

        } else {
            localRenderer.init(eglBase.getEglBaseContext(), new AHAGlRectDrawer(), new RendererCommon.RendererEvents() {
                @Override
                public void onFirstFrameRendered() {
                    // Work is posted to the view so it runs on the UI thread; the renderer field
                    // is read again there because endCall may have cleared it in the meantime.
                    final View destView = localRenderer;
                    if (destView == null) return;

                    destView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (localRenderer != null) {
                                // Outside match-flip activities the background is cleared here;
                                // inside them postRendererReady takes over.
                                if (!(activity instanceof MatchFlipActivityApp)) {
                                    localRenderer.setBackgroundColor(Color.TRANSPARENT);
                                }
                                try {
                                    // If layout_bottom is absent, the exception is printed and
                                    // postRendererReady is skipped.
                                    View view = activity.findViewById(R.id.layout_bottom);
                                    view.setVisibility(View.VISIBLE);

                                    postRendererReady(BattleVideoChat.this, true, false);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                }

                @Override
                public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

                }
            });
        }

        // For an already initialized remote renderer, the next rendered bitmap counts as the first
        // frame and is reported with first set to true. A freshly initialized one reports through
        // onFirstFrameRendered with first false.
        if (remoteRenderer.isInitialized()) {
            remoteRenderer.addFrameListener(new AHAEglRenderer.FrameListener() {
                @Override
                public void onFrame(Bitmap frame) {
                    final View destView = remoteRenderer;
                    if (destView == null) return;

                    destView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (remoteRenderer != null) {

                                if (!(activity instanceof MatchFlipActivityApp)) {
                                    remoteRenderer.setBackgroundColor(Color.TRANSPARENT);
                                }
                                postRendererReady(BattleVideoChat.this, false, true);
                            }
                        }
                    });
                }
            }, 0f);

        } else {
            remoteRenderer.init(eglBase.getEglBaseContext(), new AHAGlRectDrawer(), new RendererCommon.RendererEvents() {
                @Override
                public void onFirstFrameRendered() {
                    final View destView = remoteRenderer;
                    if (destView == null) return;

                    destView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (remoteRenderer != null) {

                                if (!(activity instanceof MatchFlipActivityApp)) {
                                    remoteRenderer.setBackgroundColor(Color.TRANSPARENT);
                                }
                                postRendererReady(BattleVideoChat.this, false, false);
                            }
                        }
                    });
                }

                @Override
                public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

                }
            });
        }

        // Puts the local surface in the media overlay layer, so the local preview draws over the
        // remote video where they overlap.
        localRenderer.setZOrderMediaOverlay(true);

        // The intent must carry data; its URI becomes the room URL below.
        final Uri roomUri = intent.getData();
        final String roomId = intent.getStringExtra("org.appspot.apprtc.ROOMID");

        PeerConnectionClient.DataChannelParameters dataChannelParameters = null;
        // The data channel is on unless the extra disables it. The retransmit and id extras fall
        // back to -1, and the protocol to an empty string, when they are absent.
        if (intent.getBooleanExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", true)) {
            final String protocol;
            if (intent.hasExtra("org.appspot.apprtc.PROTOCOL")) {
                protocol = intent.getStringExtra("org.appspot.apprtc.PROTOCOL");
            } else {
                protocol = "";
            }
            dataChannelParameters = new PeerConnectionClient.DataChannelParameters(intent
                    .getBooleanExtra("org.appspot.apprtc.ORDERED", true),
                    intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS_MS", -1),
                    intent.getIntExtra("org.appspot.apprtc.MAX_RETRANSMITS", -1), protocol,
                    intent.getBooleanExtra("org.appspot.apprtc.NEGOTIATED", false),
                    intent.getIntExtra("org.appspot.apprtc.ID", -1));
        }

        // Loopback and tracing are fixed off. Video size, fps and both bitrates default to 0 when
        // the extras are absent, and onLocalDescription caps the video bitrate only when it is
        // above 0.
        peerParams = new PeerConnectionClient.PeerConnectionParameters(
                intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true),
                false /* loopback */,
                false /* tracing */,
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
                intent.getBooleanExtra("org.appspot.apprtc.ENABLE_RTCEVENTLOG", false), dataChannelParameters);
        peerConnection = new PeerConnectionClient(
                activity.getApplicationContext(), eglBase, peerParams, this);

        peerConnection.continueIfIceFailed = true;

        // The factory must exist before startCall calls createPeerConnection on the same client.
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        peerConnection.createPeerConnectionFactory(options);

        signalingClient = new WebSocketRTCClient(this);

        // Loopback is off for the room connection as well.
        roomParams = new AppRTCClient.RoomConnectionParameters(roomUri.toString(), roomId, false);

        if (signalingClient == null) {
            Log.e("VideoChatViewHlpr", "AppRTC client is not allocated for a call.");
        } else {
            // Start time for the ICE-connected delay reported by onIceConnected.
            callStartTime = System.currentTimeMillis();

            activity.getString(R.string.connecting_to, roomParams.roomUrl);

            // Start room connection.
            signalingClient.connectToRoom(roomParams);

            audioManager = AppRTCAudioManager.create(activity);

            // Unmutes playback, undoing a mute that resetRemoteView may have left from an earlier
            // call.
            WebRtcAudioTrack.setSpeakerMute(false);

            activity.runOnUiThread(new HostStepRunnable(this, 1));

            // Start audio manager.
            audioManager.start(new AudioEventsHandler(this), new VideoEventRelay(this));
        }

        // Stores the room id as the session's peer key; finishBattle clears it again.
        this.session.setPeerKey(roomId);
    }

    /**
     * Effects other than type 2 are remembered by type, and a newer one replaces an older one of
     * the same type. Only the remote renderer changes: null restores NoEffect, type 0 applies its
     * filter (or NoEffect when it has none), and other types are only cached.
     */
    @Override
    public void updateShader(boolean local, VideoEffect videoEffect) {
        AHASurfaceViewRenderer renderer = this.remoteRenderer;

        // Cache effect
        if (videoEffect != null && videoEffect.getType() != 2) {
            if (this.shaderCache == null) {
                this.shaderCache = new HashMap<>();
            }

            this.shaderCache.put(videoEffect.getType(), videoEffect);
        }

        if (videoEffect == null) {
            if (renderer != null) {
                renderer.updateShader(new NoEffect());
            }

        } else if (videoEffect.getType() == 0) {
            if (renderer != null) {
                ShaderEffect shaderEffect = videoEffect.getFilter();

                if (shaderEffect != null) {
                    renderer.updateShader(shaderEffect);
                } else {
                    renderer.updateShader(new NoEffect());
                }
            }
        }
    }

    /**
     * Needs both renderers. File names carry an ls or rs prefix plus uptime millis, for example
     * ls123456, and the remote flag decides which runnable SnapshotSavedTask uses.
     */
    @Override
    public void captureSnapshots(BaseChatFragment.CallListener listener) {
        if (localRenderer != null && remoteRenderer != null) {
            addSnapshotListener(activity, localRenderer, new StringBuilder("ls").append(SystemClock.uptimeMillis()).toString(), false, listener);
            addSnapshotListener(activity, remoteRenderer, new StringBuilder("rs").append(SystemClock.uptimeMillis()).toString(), true, listener);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the result panel's next button is handled.
        if (view.getId() == R.id.bt_battle_next) {
            if (activity instanceof SoloGameActivityApp) {
                // In a solo game with an opponent, the panel hides and either shows the
                // opponent-left hint or asks for a rematch through StartCallRequest. Without an
                // opponent, only a toast appears.
                final BattleInfo meta = session.opponent;

                if (meta == null) {
                    AppUtils.showShortToastResId(activity, R.string.opponent_left);

                } else {
                    activity.findViewById(R.id.battle_result_panel).setVisibility(View.GONE);
                    TextView waitTextView = (TextView) activity.findViewById(R.id.tv_wait_hint);

                    if (this.finished) {
                        waitTextView.setText(R.string.opponent_left);
                    } else {
                        StartCallRequest.enqueue(activity, session.getSessionId(), false, meta.opponentId, true, true, NoopCallbacks.noopInstance);
                    }
                    waitTextView.setVisibility(View.VISIBLE);
                }

            } else if (activity instanceof MatchFlipActivityApp) {
                final double boostLevel = BuddySync.getBoostLevel();

                // In a match-flip game, a boost level above 0.99 moves on to the next match with
                // reason 6 and keeps the activity. Otherwise the activity returns result 1 and
                // finishes, and resultSent keeps endCall from overwriting that result.
                if (boostLevel > 0.9900000095367432) {
                    Objects.requireNonNull(BuddyManager.getInstance());

                    ((MatchFlipActivityApp) activity).autoNextByReason(6);
                    activity.findViewById(R.id.battle_result_panel).setVisibility(View.GONE);

                } else {
                    activity.setResult(1);
                    resultSent = true;
                    finishBattle();
                    activity.finish();
                }
            }
        }
    }

    /**
     * Each view is optional; an absent one is skipped.
     */
    public static void hideBattleHeader(BattleVideoChat chat) {
        try {
            final View battleHeader = chat.activity.findViewById(R.id.battle_header);
            if (battleHeader != null) {
                battleHeader.setVisibility(View.GONE);
            }

            final View reportAvatar = chat.rootView.findViewById(R.id.iv_report_avatar);
            if (reportAvatar != null) {
                reportAvatar.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the call length in whole seconds plus one, or 0 when there is no session or opponent
     * or session.startTime is not above 0. For example, a start 4500 ms ago gives 4500 / 1000 + 1
     * = 5. With finishActivity true, it also releases the renderers, sets the activity result and
     * finishes. With false, it keeps the renderer views for a later bindViews and clears the
     * connection parameters.
     */
    @Override
    public int endCall(boolean finishActivity) {
        activity.runOnUiThread(new DispatchRunnable(this, 7));

        final String sessionId = this.session.getSessionId();
        int callDuration = 0;
        if (sessionId != null) {
            if (this.session.opponent != null) {
                if (this.session.startTime > 0) {
                    callDuration = (int) ((System.currentTimeMillis() - this.session.startTime) / 1000 + 1);
                }
                // A nonzero mode reports through AnalyticsTask on the shared executor, flagging no
                // answer when beginBattle never ran; mode 0 sends EndCallRequest only when the
                // activity is finishing.
                if (this.gameMode != 0) {
                    Activity activity = this.activity;
                    String encr = this.session.getSessionId();
                    String forcePass = this.session.opponent.opponentId;
                    boolean noAnswer = !this.callStarted;
                    BitmapCache.executor.execute(new AnalyticsTask(activity, encr, forcePass, noAnswer));

                } else if (finishActivity) {
                    EndCallRequest.enqueue(this.activity, sessionId, callDuration, false, false, null);
                }

            } else if ((gameMode == 0) && finishActivity) {
                // With no opponent, mode 0 still enqueues EndCallRequest with a zero duration when
                // finishing.
                EndCallRequest.enqueue(this.activity, sessionId, 0, false, false, null);
            }
        }

        if (finishActivity) {
            this.active = false;
        }

        // Teardown runs signaling first, then the peer connection, renderers and audio. Each
        // reference is set to null, so later callbacks find nothing to act on.
        if (signalingClient != null) {
            signalingClient.disconnectFromRoom();
            signalingClient = null;
        }

        // Close peer conn
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection = null;
        }

        // Release views
        if (localRenderer != null) {
            // Renderers are released only when the activity is finishing; otherwise the views stay
            // initialized, and the next bindViews reuses them through a frame listener.
            if (finishActivity) {
                localRenderer.release();
            }
            localRenderer = null;
        }

        if (remoteRenderer != null) {
            if (finishActivity) {
                remoteRenderer.release();
            }
            remoteRenderer = null;
        }

        // Release audio manager

        if (audioManager != null) {
            // A failing stop is printed, and the manager reference is still dropped.
            try {
                audioManager.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioManager = null;
        }

        if (finishActivity) {
            // resultSent overrides both outcomes. Otherwise a battle that became active with no
            // error returns RESULT_OK, and anything else returns RESULT_CANCELED.
            if (this.callActive && !errorShown) {
                if (!this.resultSent) {
                    this.activity.setResult(Activity.RESULT_OK);
                }

            } else if (!this.resultSent) {
                this.activity.setResult(Activity.RESULT_CANCELED);
            }
            this.activity.finish();

        } else {
            // Resets the connection state so the next bindViews and startCall begin from scratch.
            this.callActive = false;
            this.signalingParams = null;
            this.roomParams = null;
            this.peerParams = null;
        }

        // Mode 0 stores a BattleRecord with the duration unless the session id is already in
        // BitmapCache.loadedKeys.
        if ((gameMode == 0) && this.session.opponent != null) {
            if (!app.core.BitmapCache.loadedKeys.contains(sessionId)) {
                BattleRecord record = new BattleRecord(this.session.opponent, callDuration);
                BuddySync.insertRecord(this.activity.getContentResolver(), record);
            }
        }
        // Cleared last, after the reports above have read it.
        this.session.opponent = null;
        return callDuration;
    }

    @Override
    public void finishBattle() {
        // No-op without a session id; otherwise it ends the call, finishing the activity, and
        // clears the opponent and peer key.
        if (this.session.getSessionId() == null) {
            return;
        }
        this.endCall(true);
        this.session.opponent = null;
        this.session.setPeerKey(null);
    }

    private void showError(String errorMessage) {
        // Posts the message with code 3 to the UI thread, so callers on other threads return at
        // once.
        activity.runOnUiThread(
                new CallbackRunnable(this, errorMessage, 3));
    }

    public static void syncAudioDevice(BattleVideoChat chat) {
        chat.session.setAudioDevice(chat.audioDevice);
    }

    public static void resetRemoteView(BattleVideoChat chat) {
        try {
            // Cutting the remote sink target stops new remote frames from reaching the renderer
            // before it is cleared, and playback stays muted until the next bindViews unmutes it.
            // Any failure, such as a null renderer, is printed and leaves the later steps undone.
            chat.remoteFrameSink.setSink(null);

            // Mute remote audio
            WebRtcAudioTrack.setSpeakerMute(true);
            chat.remoteRenderer.clearImage();
            chat.remoteRenderer.setBackgroundColor(chat.activity.getResources().getColor(R.color.bkg_battle_left));

            final View avatar = chat.rootView.findViewById(R.id.iv_report_avatar);
            avatar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restoreLayout() {
        // Does nothing until the first-frame layout has run.
        if (layoutAdjusted) {
            if (!callStarted) {
                rootView.findViewById(R.id.iv_report_avatar).setVisibility(View.VISIBLE);
            }
            activity.findViewById(R.id.battle_header).setVisibility(View.VISIBLE);
        }
    }

    public static void onRemoteMuteChanged(BattleVideoChat battleVideoChat, boolean muted) {
        // Mute changes reach the UI thread through DeferredAction with code 1.
        battleVideoChat.activity.runOnUiThread(new DeferredAction(battleVideoChat, muted, 1));
    }

    public static void onOpponentLeft(final BattleVideoChat chat) {
        // Marks the chat finished, so onClick shows the opponent-left hint and onIceDisconnected
        // no longer acts. Mode 0 or match-flip activities handle the departure only while active;
        // any other case finishes the battle.
        chat.finished = true;

        if (chat.gameMode == 0 || chat.activity instanceof MatchFlipActivityApp) {

            if (chat.active) {
                // In this branch the activity must be a MatchFlipActivity.
                MatchFlipActivity matchFlipActivity = ((MatchFlipActivity) chat.activity);

                // The add succeeds only for a channel not seen before, so the reason 1
                // auto-advance fires once per channel.
                if (matchFlipActivity.removedChannels.add(matchFlipActivity.getChannelId())) {
                    matchFlipActivity.autoNextByReason(1);
                }

                // For the current call, a solo game ends and finishes the activity, while other
                // games move on with reason 6.
                if (matchFlipActivity.isCurrentCall(chat)) {
                    if (matchFlipActivity instanceof SoloGameActivityApp) {
                        chat.endCall(true);

                    } else {
                        matchFlipActivity.autoNextByReason(6);
                    }

                } else {
                    // For a call that is no longer current, the UI switches to an opponent-left
                    // state: a hint text in solo games, the left-battle background, a hidden
                    // report button and a blanked header.
                    if (chat.activity instanceof SoloGameActivityApp) {
                        ((TextView) chat.activity.findViewById(R.id.tv_wait_hint))
                                .setText(R.string.opponent_left);
                    }
                    // Change background
                    final View destView = chat.remoteRenderer;
                    if (destView != null) {
                        destView.setBackgroundColor(chat.activity.getResources().getColor(R.color.bkg_battle_left));
                    }

                    try {
                        final View reportView = chat.activity.findViewById(R.id.bt_report);
                        // Update UI
                        reportView.setVisibility(View.GONE);

                        final View userInfoView = chat.activity.findViewById(R.id.battle_header);

                        ((ImageView) userInfoView.findViewById(R.id.iv_avatar_battle_left)).setImageResource(R.drawable.avatar_unknown_default);
                        ((TextView) userInfoView.findViewById(R.id.tv_name_battle_left)).setText("");

                        final TextView tvICountry = ((TextView) userInfoView.findViewById(R.id.tv_country_battle_left));

                        tvICountry.setCompoundDrawables(null, null, null, null);
                        tvICountry.setText("");

                        // The avatar is shown now if the layout was already adjusted; otherwise an
                        // AvatarRevealListener waits on the next local frame.
                        if (chat.layoutAdjusted) {
                            chat.rootView.findViewById(R.id.iv_report_avatar).setVisibility(View.VISIBLE);
                        } else {
                            chat.localRenderer.addFrameListener(new AvatarRevealListener(chat), 0f);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        } else {
            chat.finishBattle();
        }
    }

    @Override
    public Object toggleSpeaker() {
        // Flips between speakerphone and earpiece only while the audio manager exists; the current
        // device is returned either way.
        if (audioManager != null) {
            if (AppRTCAudioManager.AudioDevice.SPEAKER_PHONE.equals(audioDevice)) {
                this.audioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
            } else {
                this.audioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
            }
            audioManager.setDefaultAudioDevice(audioDevice);
        }
        return audioDevice;
    }

    /**
     * The hint argument is the bubble's background drawable, while the text is always the report
     * hint. The popup is placed in the anchor's window by gravity and offsets, with content 58 dp
     * above its bottom edge, and is returned so the caller can dismiss it.
     */
    public static PopupWindow createHintPopup(Activity activity, View anchor, int hint, int gravity, int xoff, int yoff) {
        PopupWindow popupWindow = new PopupWindow(activity);

        // Animation
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        TextView tv = new TextView(activity);
        tv.setBackgroundResource(hint);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(R.string.report_hint);
        tv.setTextColor(Color.WHITE);

        LinearLayout content = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        content.setOrientation(LinearLayout.VERTICAL);
        params.bottomMargin = AppUtils.dipToPx(activity, 58);
        content.addView(tv, params);

        // Transparent background so touches outside can dismiss the popup
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(content);

        // Show popup
        popupWindow.showAtLocation(anchor, gravity, xoff, yoff);
        return popupWindow;
    }

    public static void showReportHint(BattleVideoChat chat) {
        try {
            // Runs only when consumeTranslationReportFlag returns true. Match-flip puts the bubble
            // at bottom centre, shifted left by one and a half anchor widths plus 5 dp; for
            // example, a 40 px anchor gives -60 px minus 5 dp. Other activities place it top left,
            // 132 dp down with video, or below the anchor and status bar without video. The popup
            // is then tracked in hintWindows and dismissed after 8 s by DismissPopupTask.
            if (AppPreferences.consumeTranslationReportFlag(chat.activity)) {
                final View anchor = chat.activity.findViewById(R.id.bt_report);
                final PopupWindow popupWindow;

                if (chat.activity instanceof MatchFlipActivityApp) {

                    int xoff = -Math.round(anchor.getWidth() * 1.5f) - AppUtils.dipToPx(chat.activity, 5);
                    popupWindow = createHintPopup(chat.activity, anchor, R.drawable.hint_bubble, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, xoff, 0);

                } else {
                    int xoff = AppUtils.dipToPx(chat.activity, 2);
                    int yoff = chat.session.hasVideo
                            ? AppUtils.dipToPx(chat.activity, 132)
                            : anchor.getHeight() + AppUtils.getStatusBarHeight(chat.activity);

                    popupWindow = createHintPopup(chat.activity, anchor, R.drawable.hint_bubble_top_left, Gravity.TOP | Gravity.LEFT, xoff, yoff);
                }

                // Add to windows array
                chat.hintWindows.add(popupWindow);
                // Dismiss popup after 8s
                chat.handler.postDelayed(new DismissPopupTask(chat, popupWindow), 8000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissHints(BattleVideoChat chat) {
        // Each dismissal is tried on its own, so one failure does not stop the rest; the list is
        // emptied afterwards.
        for (PopupWindow popupWindow : chat.hintWindows) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        chat.hintWindows.clear();
    }

    public static void broadcastPointsChanged(BattleVideoChat chat, int regPoints) {
        // Sends the local broadcast only when regPoints is exactly 0; other values do nothing.
        if (regPoints == 0) {
            Intent intent = new Intent("aha.ptschngd");
            LocalBroadcastManager.getInstance(chat.activity).sendBroadcast(intent);
        }
    }

    public static void beginBattle(BattleVideoChat chat) {
        // callActive is set before the checks. If the start is skipped here without an error,
        // endCall still reports RESULT_OK.
        chat.callActive = true;

        try {
            System.currentTimeMillis();
            // Starting needs a live peer connection and no earlier critical error.
            if (chat.peerConnection != null && !chat.errorShown) {
                if (chat.session.opponent != null) {
                    // When an opponent exists and a non-empty effect setting is cached, the
                    // setting is sent to the peer over signaling as an event with e, k and gt
                    // fields.
                    JSONObject jEffect = AppPreferences.getJsonCache(chat.activity, "live.brainbattle");
                    if (jEffect != null && jEffect.length() > 0) {
                        JSONObject payLoad = new JSONObject();
                        try {
                            payLoad.put("e", "aha");
                            payLoad.put("k", "effect");

                            payLoad.put("gt", AppPreferences.getJsonCache(chat.activity, "live.brainbattle"));
                            EventData eventData = EventData.wrap(payLoad);
                            chat.signalingClient.sendEvent(eventData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This start time feeds the duration computed in endCall.
                chat.session.startTime = System.currentTimeMillis();

                final String sessionEncrypt = chat.session.getSessionId();
                final BattleInfo meta = chat.session.opponent;
                // BackgroundTask with code 4 runs 10 s later, using the session id and opponent
                // captured now.
                chat.handler.postDelayed(new BackgroundTask(chat, sessionEncrypt, meta, 4), 10000);

                final String key = meta == null ? null : meta.opponentId;

                final Activity activity = chat.activity;
                // Only a match-flip activity that is not a solo game requests the call as host.
                boolean isHost = !(activity instanceof SoloGameActivityApp)
                        && activity instanceof MatchFlipActivityApp;

                // ProfileUpdateCallback with code 1 receives the response.
                StartCallRequest.enqueue(activity, chat.session.getSessionId(), isHost, key, chat.reportEnabled, false, new ProfileUpdateCallback(chat, 1));

                chat.callStarted = true;

                // Clear video background
                chat.localRenderer.setBackgroundColor(Color.TRANSPARENT);
                // Hide report avatar
                final View avatar = chat.rootView.findViewById(R.id.iv_report_avatar);
                if (avatar != null) {
                    avatar.setVisibility(View.GONE);
                }
                ((BattleHost) chat.activity).onMatchStart();

                // Video calls schedule step 2 of HostStepRunnable 5 s later.
                if (chat.session.hasVideo) {
                    chat.handler.postDelayed(new HostStepRunnable(chat, 2), 5000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void refreshOpponentProfile(BattleVideoChat chat, String battleId, BattleInfo battleInfo) {
        // Ignores a response whose battle id is not the current channel, so a late reply cannot
        // affect a newer match; otherwise it consumes the translation hint when isTlsEnabled holds
        // for the opponent's hiNo.
        String currentKey = ((BattleHost) chat.activity).getChannelId();
        if (currentKey == null || !currentKey.equals(battleId)) {
            return;
        }

        try {
            if (AppPreferences.isTlsEnabled(chat.activity, battleInfo.hiNo)) {
                AppPreferences.consumeTranslationHint(chat.activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendSdp(final BattleVideoChat chat, final SessionDescription sdp) {
        try {
            // Sleeps 450 ms on the calling thread, then sends the SDP as an offer or answer by
            // role; nothing is sent if signaling was torn down in the meantime.
            Thread.sleep(450);
            if (chat.signalingClient != null && chat.signalingParams != null) {
                if (chat.signalingParams.initiator) {
                    chat.signalingClient.sendOfferSdp(sdp);
                } else {
                    chat.signalingClient.sendAnswerSdp(sdp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // CallFragment.OnCallEvents interface implementation.
    @Override
    public void onCallHangUp() {
        finishBattle();
    }

    // Toggle mute
    @Override
    public boolean onToggleMic() {
        // Toggling needs a peer connection; without one, the unchanged state is returned.
        if (peerConnection != null) {
            micEnabled = !micEnabled;
            this.peerConnection.setAudioEnabled(micEnabled);
        }
        return micEnabled;
    }

    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {
        if (peerConnection != null) {
            peerConnection.changeCaptureFormat(width, height, framerate);
        }
    }

    @Override
    public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {

    }

    // Switch camera
    @Override
    public void onCameraSwitch() {
        if (peerConnection != null) {
            peerConnection.switchCamera(new CameraSwitchListener(this));
        }
    }

    /**
     * Forwards a finished camera switch to the UI thread through DeferredAction with code 0;
     * switch errors are ignored.
     */
    static final class CameraSwitchListener implements CameraVideoCapturer.CameraSwitchHandler {
        final BattleVideoChat owner;

        CameraSwitchListener(BattleVideoChat owner) {
            this.owner = owner;
        }

        @Override
        public void onCameraSwitchDone(boolean isFrontCamera) {
            owner.activity.runOnUiThread(new DeferredAction(this, isFrontCamera, 0));
        }

        @Override
        public void onCameraSwitchError(String s) {

        }
    }

    @Override
    public int getEffectCount() {
        // Number of distinct effect types cached by updateShader, or 0 before any is cached.
        return shaderCache == null ? 0 : shaderCache.size();
    }

    @Override
    public void onStatusUpdate() {
        activity.runOnUiThread(new HostRunnable(this, 1));
    }

    // AppRTCClient.SignalingEvents interface implementation.
    @Override
    public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
        // startCall failures are printed and swallowed, leaving the call unstarted.
        try {
            startCall(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        // Applies the peer's SDP. The answering side then creates its answer, and the host
        // activity is told on the UI thread through onConnected.
        long delta = System.currentTimeMillis();

        try {
            // Descriptions that arrive before bindViews or after endCall are logged and dropped.
            if (peerConnection == null) {
                Log.e("VideoChatViewHlpr", "Received remote SDP for non-initilized peer connection.");
                return;
            }

            Objects.toString(sdp.type);

            peerConnection.setRemoteDescription(sdp);

            if (!signalingParams.initiator) {
                // For answering client create answer. Offering client create answer in
                // PeerConnectionEvents.onLocalDescription event.
                peerConnection.createAnswer();
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((BattleHost) activity).onConnected();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        try {
            // Candidates that arrive while no peer connection exists are logged and dropped.
            if (peerConnection == null) {
                Log.e("VideoChatViewHlpr", "Received ICE candidate for a non-initialized peer connection.");
                return;
            }
            peerConnection.addRemoteIceCandidate(candidate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        // Removals without a peer connection are logged and dropped.
        if (peerConnection == null) {
            Log.e("VideoChatViewHlpr", "Received ICE candidate removals for a non-initialized peer connection.");
            return;
        }
        peerConnection.removeRemoteIceCandidates(candidates);
    }

    @Override
    public void onChannelClose() {
        // Channel closing is handed to the UI thread as HostRunnable with code 0.
        activity.runOnUiThread(
                new HostRunnable(this, 0));
    }

    @Override
    public void onChannelError(final String description) {
        // Both modes route the description to showError.
        if (this.gameMode == 0) {
            showError(description);
        } else {
            showError(description);
        }
    }

    // PeerConnectionClient.PeerConnectionEvents.
    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        // Sends the local SDP as an offer or answer by role. If the room parameters are not known
        // yet, the SDP goes to CustomMessageTask with code 9 on the shared executor; without a
        // signaling client it is dropped.
        long delta = System.currentTimeMillis();
        if (this.signalingClient != null) {
            if (this.signalingParams != null) {
                Objects.toString(sdp.type);

                if (this.signalingParams.initiator) {
                    this.signalingClient.sendOfferSdp(sdp);
                } else {
                    this.signalingClient.sendAnswerSdp(sdp);
                }

            } else {
                BitmapCache.executor.execute(new CustomMessageTask(this, sdp, 9));
            }
        }
        try {
            // Caps the video bitrate only when the intent gave one above 0; failures such as a
            // peer connection already nulled are printed and ignored.
            if (this.peerParams.videoMaxBitrate > 0) {
                int videoMaxBitrate = this.peerParams.videoMaxBitrate;
                this.peerConnection.setVideoMaxBitrate(videoMaxBitrate);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        // Read once into a local, so an endCall that nulls the field cannot strike between the
        // check and the call.
        final WebSocketRTCClient signalingClient = this.signalingClient;
        if (signalingClient != null) {
            signalingClient.sendLocalIceCandidate(candidate);
        }
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        WebSocketRTCClient webSocketRTCClient = this.signalingClient;
        if (webSocketRTCClient != null) {
            webSocketRTCClient.sendLocalIceCandidateRemovals(candidates);
        }
    }

    @Override
    public void onIceConnected() {
        // Time from starting the room connection to ICE connection; for example, 2300 if it
        // connected 2.3 s after bindViews began connecting.
        final long delta = System.currentTimeMillis() - this.callStartTime;
        activity.runOnUiThread(new HostRefreshRunnable(this, delta));
    }

    @Override
    public void onIceDisconnected() {
        // Either mode clears callActive, so a later endCall reports RESULT_CANCELED unless a
        // result was already sent.
        if (this.gameMode == 0) {
            this.callActive = false;
        } else {
            this.callActive = false;
        }

        final Activity activity = this.activity;

        if (activity instanceof MatchFlipActivity) {
            MatchFlipActivity callActivity = (MatchFlipActivity) activity;
            // Acts only for the activity's current call, and only if the opponent has not already
            // left; on the UI thread, solo games end and finish while others advance with reason
            // 6.
            if (callActivity.isCurrentCall(this) && !this.finished) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MatchFlipActivity callActivity = (MatchFlipActivity) activity;
                        if (callActivity instanceof SoloGameActivityApp) {
                            endCall(true);
                        } else {
                            callActivity.autoNextByReason(6);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {

    }

    @Override
    public void onPeerConnectionClosed() {
        // For match-flip activities with a non-empty session id, reports the end with a duration
        // computed as in endCall, then resets startTime to 0 so a second close reports 0.
        // wasActive is read first and passed on, together with whether the current call has not
        // finished.
        if (this.activity instanceof MatchFlipActivity) {
            MatchFlipActivity matchFlipActivity = (MatchFlipActivity) this.activity;
            boolean wasActive = this.active;
            BattleSession battleSession = matchFlipActivity.session;
            String sessionId = battleSession.getSessionId();
            if (sessionId != null && sessionId.length() != 0) {
                int callDuration;
                if (matchFlipActivity.session.startTime > 0) {
                    long now = System.currentTimeMillis();
                    BattleSession currentSession = matchFlipActivity.session;
                    callDuration = (int) ((now - currentSession.startTime) / 1000 + 1);
                    currentSession.startTime = 0;
                } else {
                    callDuration = 0;
                }
                BaseChatFragment chat = matchFlipActivity.call;
                EndCallRequest.enqueue(matchFlipActivity, sessionId, callDuration, wasActive, chat == null || !chat.finished,
                        new MatchUpdateCallback(matchFlipActivity, wasActive));
            }
        }
        try {
            // Drops every pending handler task, including hint dismissals, the delayed
            // BackgroundTask and HostStepRunnable step 2, before posting step 0.
            handler.removeCallbacksAndMessages(null);

            final HostStepRunnable runnable = new HostStepRunnable(this, 0);
            handler.post(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPeerConnectionError(final String description) {
        if (this.gameMode == 0) {
            showError(description);
        } else {
            showError(description);
        }
    }

    @Override
    public void onWebSocketMessage(final String session, final JSONObject payLoad) {
        // Signaling messages other than SDP and ICE go to the call view's handleEvent.
        this.session.handleEvent(session, payLoad);
    }
}
