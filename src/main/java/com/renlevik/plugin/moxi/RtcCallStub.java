/*
 * Runs one WebRTC call for a host process. connect joins a signaling room, prepares a peer
 * connection factory and starts call audio, and disconnect tears all of that down again. Signaling
 * and peer-connection callbacks come in through the two nested listeners, which post each event as
 * a Runnable to the main looper so those tasks run one at a time in posting order. The host hears
 * progress through an ITaskCallback: code 0 with the room id once ICE connects, and code 103 on a
 * notified disconnect. The started flag, set once by startCall, stops a second error teardown and
 * later stats enabling.
 */
package com.renlevik.plugin.moxi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

import app.common.AppPreferences;
import app.common.RemoteConfig;
import app.common.ITaskCallback;
import app.request.ConnectionState;
import app.request.ServerConfig;
import app.main.AudioEventsListener;
import app.main.BackgroundTask;
import app.main.MatchPrefs;
import app.main.ProximityListener;

public final class RtcCallStub extends app.main.RtcCallStub {

    /**
     * Used for the permission check, for starting the permission activity, and for the application
     * context given to the audio manager and peer connection.
     */
    private final Context context;
    /**
     * Room server and room id used when joining; connect rebuilds it for every new room.
     */
    private AppRTCClient.RoomConnectionParameters roomParams;
    /**
     * Fixed peer-connection settings built by connect; LocalDescriptionTask reads the video
     * bitrate cap from them.
     */
    PeerConnectionClient.PeerConnectionParameters peerParams;
    /**
     * Null before the first connect and after disconnect; the tasks check it before they send
     * anything.
     */
    WebSocketRTCClient signalingClient;
    private AppRTCAudioManager audioManager;
    /**
     * EGL context handed to the peer connection; connect creates it, and disconnect releases it
     * and sets it to null.
     */
    private EglBase eglBase;
    /**
     * Only startCall sets this field. Once it is true, later errors do not disconnect again and
     * enableStats does nothing.
     */
    private boolean started;
    /**
     * The room's signaling parameters. connect resets them to null and createConnection stores
     * them; initiator decides between offer and answer.
     */
    AppRTCClient.SignalingParameters signalingParams;
    public static final int ROLE_DEFAULT = 0;
    /**
     * Room of the current or last call. connect ignores a request for this same room, and status
     * reports carry it to the host.
     */
    private String roomId;
    /**
     * Host callback that receives the 0 and 103 status codes; connect replaces it.
     */
    private ITaskCallback statusCallback;
    /**
     * ICE server list handed to createPeerConnection; this class creates it empty and adds
     * nothing.
     */
    private final ArrayList iceServers;
    /**
     * Sink proxy whose target disconnect clears, together with pendingSignals.
     */
    private final MoxiChatActivity.VideoSinkProxy pendingCandidates;
    /**
     * Time connect joined the room; the listeners subtract it from the current time to get elapsed
     * milliseconds for their tasks.
     */
    private long callStartTime;
    private final SignalingEventsListener signalingEvents;
    private final PeerEventsListener peerEvents;
    /**
     * Sink proxy handed to createPeerConnection; disconnect clears its target.
     */
    private final MoxiChatActivity.VideoSinkProxy pendingSignals;
    /**
     * Null before connect and after disconnect; every user checks it or catches the failure.
     */
    PeerConnectionClient peerConnection;

    public RtcCallStub(Context context) {
        this.context = context;
        this.pendingCandidates = new MoxiChatActivity.VideoSinkProxy();
        this.pendingSignals = new MoxiChatActivity.VideoSinkProxy();
        this.peerConnection = null;
        this.audioManager = null;
        this.iceServers = new ArrayList<>();
        this.callStartTime = 0L;
        this.signalingEvents = new SignalingEventsListener(this);
        this.peerEvents = new PeerEventsListener(this);
    }

    /**
     * Sets up app preferences first, then posts a BackgroundTask with kind 0 to the main looper,
     * so the preferences exist before that task runs.
     */
    public final void start(Bundle bundle, ITaskCallback callback) {
        AppPreferences.initPreferences(this.context);
        (new Handler(Looper.getMainLooper())).post(new BackgroundTask(this, bundle, callback, 0));
    }

    /**
     * Acts only once per stub: the first call marks it started and disconnects with notification,
     * so the host gets status 103; later calls do nothing. A teardown exception is printed.
     */
    public static void startCall(RtcCallStub call) {
        if (!call.started) {
            call.started = true;
            try {
                call.disconnect(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Without the permission, opens the permission activity through an implicit intent.
     * PermissionActivity is left to report the result to the callback.
     */
    public final void requestPermission(ITaskCallback callback) throws RemoteException {
        // Reports code 0 at once when audio recording is allowed.
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            callback.onTaskUpdate(0, null);
        } else {
            Intent intent = new Intent("com.renlevik.plugin.moxi.permission");
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The callback is kept in a static field, so a second request before the first is
            // answered replaces the first callback.
            PermissionActivity.resultListener = callback;
            this.context.startActivity(intent);
        }
    }

    /**
     * Clears the default uncaught exception handler for every thread in the process, then
     * disconnects without telling the host.
     */
    public static void release(RtcCallStub rtcCall) {
        Objects.requireNonNull(rtcCall);
        Thread.setDefaultUncaughtExceptionHandler(null);
        rtcCall.disconnect(false);
    }

    /**
     * Does nothing when the bundle has no room id or the id equals the current room. Otherwise it
     * tears down any earlier call, stores tracking values from the bundle, builds the signaling
     * client, room parameters and peer connection factory, joins the room and starts audio
     * routing. The peer connection itself is built later by createConnection from the room's
     * signaling parameters.
     */
    public static void connect(RtcCallStub rtcCall, Bundle bundle, ITaskCallback callback) {
        Objects.requireNonNull(rtcCall);
        String room = bundle.getString("chrl.dt");
        if (room != null) {
            String currentRoom = rtcCall.roomId;
            // Only a different room starts a new connection
            if (currentRoom == null || !currentRoom.equals(room)) {
                // Disconnect without notify, so replacing a call sends the host no 103 for the old
                // room.
                rtcCall.disconnect(false);
                // A fresh EGL context for the new call, made after disconnect has released the
                // earlier call's one.
                rtcCall.eglBase = EglBase.create();
                rtcCall.statusCallback = callback;
                rtcCall.roomId = room;
                // Cleared so that LocalDescriptionTask and RemoteSdpTask do not act on the
                // previous call's parameters.
                rtcCall.signalingParams = null;
                Context context = rtcCall.context;
                String uid = bundle.getString("chrl.dt10");
                // Stored even when the value is null or empty; the remaining tracking values are
                // read and saved only for a non-empty user id.
                RemoteConfig.userName = uid;
                if (uid != null && uid.length() > 0) {
                    RemoteConfig.status = bundle.getInt("chrl.dt2", 0);
                    RemoteConfig.sessionId = bundle.getString("chrl.dt3");
                    RemoteConfig.retryCount = bundle.getInt("chrl.dt4", 0);
                    ServerConfig.rc4Key = bundle.getString("chrl.dt5");
                    ConnectionState.sessionKey = bundle.getString("chrl.dt6");
                    RemoteConfig.userToken = bundle.getString("chrl.dt8");
                    RemoteConfig.deviceId = bundle.getString("chrl.dt9");
                    RemoteConfig.savedVersion = bundle.getInt("chrl.dt7", 0);
                    RemoteConfig.flags = bundle.getLong("chrl.dt11", 0L);
                    TrackingMoxi.init(context, uid);
                    // Persists the same values that were just put into the static fields.
                    MatchPrefs.saveTrackingState(context, uid, RemoteConfig.status, RemoteConfig.sessionId, RemoteConfig.retryCount,
                            ServerConfig.rc4Key, ConnectionState.sessionKey, RemoteConfig.userToken, RemoteConfig.deviceId,
                            RemoteConfig.savedVersion, RemoteConfig.flags);
                }

                // The same fixed settings for every call; none of these values come from the
                // bundle.
                rtcCall.peerParams = new PeerConnectionClient.PeerConnectionParameters(
                        false, false, false, 320, 240, 0, 1000, "VP8", true, false, 32, "OPUS", false, false, false, false, false, false, false, false, false, null);
                // The signaling client reports to this stub's SignalingEventsListener.
                rtcCall.signalingClient = new WebSocketRTCClient(rtcCall.signalingEvents);
                // Pairs a fixed room server with the new room id.
                rtcCall.roomParams = new AppRTCClient.RoomConnectionParameters("https://eu.rooms.example", rtcCall.roomId, false, null);
                // Uses the application context and the new EGL context; peer events go to
                // peerEvents.
                rtcCall.peerConnection = new PeerConnectionClient(rtcCall.context.getApplicationContext(), rtcCall.eglBase, rtcCall.peerParams, rtcCall.peerEvents);
                PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                rtcCall.peerConnection.createPeerConnectionFactory(options);

                if (rtcCall.signalingClient == null) {
                    Log.e("RTCCallStub", "AppRTC client is not allocated for a call.");
                } else {
                    // Baseline for the elapsed times the listeners compute.
                    rtcCall.callStartTime = System.currentTimeMillis();
                    AppRTCClient.RoomConnectionParameters params = rtcCall.roomParams;
                    rtcCall.signalingClient.connectToRoom(params);

                    AppRTCAudioManager manager = rtcCall.audioManager = AppRTCAudioManager.create(rtcCall.context.getApplicationContext());
                    try {
                        // An audio start failure is printed and does not stop the call; the
                        // manager stays stored, so disconnect still stops it.
                        manager.start(new AudioEventsListener(rtcCall), ProximityListener.INSTANCE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Posts an IceCandidateTask with kind 1, whose default branch calls startCall. The first error
     * therefore ends the call with status 103, and later ones are ignored. The message is carried
     * along but never read.
     */
    static void reportError(RtcCallStub rtcCall, String message) {
        Objects.requireNonNull(rtcCall);
        (new Handler(Looper.getMainLooper())).post(new IceCandidateTask(rtcCall, message, 1));
    }

    /**
     * Stores the room's signaling parameters and builds the peer connection, which needs the
     * peerConnection that connect created. The initiator creates an offer. The other side applies
     * the offer that came with the parameters, answers it, and adds any ICE candidates that came
     * with them.
     */
    static void createConnection(RtcCallStub rtcCall, AppRTCClient.SignalingParameters params) {
        Objects.requireNonNull(rtcCall);
        System.currentTimeMillis();
        rtcCall.signalingParams = params;
        rtcCall.peerConnection.createPeerConnection(rtcCall.pendingSignals, rtcCall.iceServers, null, params);

        if (rtcCall.signalingParams.initiator) {
            rtcCall.peerConnection.createOffer();
        } else {
            SessionDescription offerSdp = params.offerSdp;
            if (offerSdp != null) {
                rtcCall.peerConnection.setRemoteDescription(offerSdp);
                rtcCall.peerConnection.createAnswer();
            }

            // Candidates are added after any remote offer has been set, and they are added even
            // when no offer came with the parameters.
            List<IceCandidate> iceCandidates = params.iceCandidates;
            if (iceCandidates != null) {
                for (IceCandidate candidate : iceCandidates) {
                    rtcCall.peerConnection.addRemoteIceCandidate(candidate);
                }
            }
        }
    }

    /**
     * Starts stats events every 1000 ms and reports code 0 with the room id to the host. Does
     * nothing without a peer connection or after startCall has run. A missing callback or room id
     * only skips the report, and a callback exception is printed.
     */
    static void enableStats(RtcCallStub rtcCall) {
        Objects.requireNonNull(rtcCall);
        System.currentTimeMillis();
        PeerConnectionClient client = rtcCall.peerConnection;
        if (client != null && !rtcCall.started) {
            client.enableStatsEvents(true, 1000);
            ITaskCallback callback = rtcCall.statusCallback;
            if (callback != null) {
                String room = rtcCall.roomId;
                if (room != null) {
                    try {
                        callback.onTaskUpdate(0, room);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Tears the call down in order: clears both sink targets, leaves the room, closes the peer
     * connection and releases its EGL context, then stops audio. Each part is skipped when it is
     * already null, so a repeated call only clears the sinks again and, with notify true, resends
     * 103. roomId and statusCallback are kept.
     */
    final void disconnect(boolean notify) {
        this.pendingCandidates.setTarget(null);
        this.pendingSignals.setTarget(null);
        AppRTCClient client = this.signalingClient;
        if (client != null) {
            client.disconnectFromRoom();
            this.signalingClient = null;
        }

        if (this.peerConnection != null) {
            this.peerConnection.close();

            try {
                // Any failure releasing EGL is ignored, so both fields below are still cleared.
                this.eglBase.release();
            } catch (Exception e) {
            }

            this.eglBase = null;
            this.peerConnection = null;
        }

        if (this.audioManager != null) {
            this.audioManager.stop();
            this.audioManager = null;
        }

        if (notify) {
            ITaskCallback callback = this.statusCallback;
            if (callback != null) {
                String room = this.roomId;
                if (room != null) {
                    try {
                        callback.onTaskUpdate(103, room);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Turns local audio sending on or off. The request is ignored when there is no peer
     * connection, and an exception is printed.
     */
    public final void setMicEnabled(boolean enabled) {
        try {
            if (this.peerConnection != null) {
                this.peerConnection.setAudioEnabled(enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Host's speaker button: the call's audio goes to the speaker, or back to the earpiece.
     */
    public final void toggleSpeakerphone(boolean on) {
        // Without an audio manager, before connect or after disconnect, the choice is dropped and
        // is not remembered for the next call.
        if (this.audioManager != null) {
            this.audioManager.setDefaultAudioDevice(on ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
        }
    }

    /**
     * Mutes the remote side by disabling its audio track. Nothing happens before the remote track
     * exists, and an exception is printed.
     */
    public final void setRemoteAudioMuted(boolean muted) {
        try {
            if (this.peerConnection != null) {
                MediaStreamTrack remoteAudioTrack = this.peerConnection.remoteAudioTrack;
                if (remoteAudioTrack != null) {
                    remoteAudioTrack.setEnabled(!muted);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives room signaling callbacks and posts each one to the main looper as a task. Channel
     * errors go through reportError, and raw web-socket messages are ignored.
     */
    public static final class SignalingEventsListener implements AppRTCClient.SignalingEvents {

        public final RtcCallStub owner;

        SignalingEventsListener(RtcCallStub owner) {
            this.owner = owner;
        }

        @Override
        public final void onRemoteDescription(SessionDescription description) {
            // Elapsed milliseconds since connect joined the room; RemoteSdpTask does not keep this
            // value.
            long elapsed = System.currentTimeMillis() - owner.callStartTime;
            (new Handler(Looper.getMainLooper())).post(new RemoteSdpTask(this, description, elapsed));
        }

        @Override
        public final void onChannelClose() {
            (new Handler(Looper.getMainLooper())).post(new ChannelCloseTask(this));
        }

        @Override
        public final void onChannelError(String message) {
            // A signaling channel error ends the call the same way as a peer connection error.
            RtcCallStub.reportError(owner, message);
        }

        @Override
        public final void onConnectedToRoom(AppRTCClient.SignalingParameters parameters) {
            (new Handler(Looper.getMainLooper())).post(new SignalingTask(this, parameters, 2));
        }

        @Override
        public final void onRemoteIceCandidate(IceCandidate candidate) {
            (new Handler(Looper.getMainLooper())).post(new RemoteIceCandidateTask(this, candidate));
        }

        @Override
        public final void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) {
            (new Handler(Looper.getMainLooper())).post(new SignalingTask(this, candidates, 1));
        }

        @Override
        public final void onWebSocketMessage(String message, JSONObject object) {
        }
    }

    /**
     * Receives peer-connection callbacks and posts each one to the main looper. ICE connect
     * enables stats, local SDP and candidates go to signaling, ICE disconnect ends the call with
     * notification, and errors go through reportError. The close and stats-ready callbacks are
     * ignored.
     */
    public static final class PeerEventsListener implements PeerConnectionClient.PeerConnectionEvents {

        public final RtcCallStub owner;

        PeerEventsListener(RtcCallStub owner) {
            this.owner = owner;
        }

        @Override
        public final void onIceConnected() {
            // Elapsed milliseconds since connect; StatsEnableTask does not keep this value.
            long elapsed = System.currentTimeMillis() - owner.callStartTime;
            (new Handler(Looper.getMainLooper())).post(new StatsEnableTask(this, elapsed));
        }

        @Override
        public final void onLocalDescription(SessionDescription description) {
            long elapsed = System.currentTimeMillis() - owner.callStartTime;
            (new Handler(Looper.getMainLooper())).post(new LocalDescriptionTask(this, description, elapsed));
        }

        @Override
        public final void onIceCandidate(IceCandidate candidate) {
            (new Handler(Looper.getMainLooper())).post(new IceCandidateTask(this, candidate, 0));
        }

        @Override
        public final void onIceCandidatesRemoved(IceCandidate[] candidates) {
            (new Handler(Looper.getMainLooper())).post(new SignalingTask(this, candidates, 3));
        }

        @Override
        public final void onIceDisconnected() {
            (new Handler(Looper.getMainLooper())).post(new DispatchTask(this, 0));
        }

        @Override
        public final void onPeerConnectionClosed() {
        }

        @Override
        public final void onPeerConnectionError(String message) {
            RtcCallStub.reportError(owner, message);
        }

        @Override
        public final void onPeerConnectionStatsReady(StatsReport[] reports) {
        }
    }
}
