// Stand-in for the AppRTC demo's PeerConnectionClient (with this app's additions: switchCamera with
// a handler, continueIfIceFailed, onStatusUpdate): the media engine of a call. It writes real
// session descriptions (audio, and video for a video call) and one host candidate, and emulates
// ICE: the connection counts as connected once the local and the remote description are set and
// a remote candidate has arrived, and as disconnected when the remote candidates are removed
// again, and as failed when they don't come back within 5 s. No media flows and no video frames
// are produced. Events come on its own thread.
package org.appspot.apprtc;

import android.content.Context;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PeerConnectionClient {
    public static class DataChannelParameters {
        /**
         * All six arguments are dropped, unlike the AppRTC demo's class, which keeps them in
         * fields used to set up a data channel; here nothing is stored and no data channel is ever
         * made.
         */
        public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol,
                                     boolean negotiated, int id) {
        }
    }

    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final String audioCodec;

        /**
         * Only the video switch, size, frame rate, maximum bitrate and the two codec names are
         * kept; loopback, tracing, the audio processing switches, the event log flag and the data
         * channel parameters are accepted and dropped, whereas the AppRTC demo's class keeps every
         * one of them.
         */
        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                                        int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                                        String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                                        boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                        boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                                        DataChannelParameters dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.audioCodec = audioCodec;
        }
    }

    /** Called on the peer connection's thread. */
    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);

        /** ICE failed while continueIfIceFailed is set: the call goes on without the remote media. */
        default void onStatusUpdate() {
        }
    }

    private static final Random random = new Random();

    /** When set, an ICE failure is reported by onStatusUpdate instead of as an error. */
    public boolean continueIfIceFailed;
    /** The remote audio, there once a remote description with audio is set. */
    public MediaStreamTrack remoteAudioTrack;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "PeerConnectionClient");
        t.setDaemon(true);
        return t;
    });
    private final PeerConnectionParameters params;
    private final PeerConnectionEvents events;
    private final MediaStreamTrack localAudioTrack = new MediaStreamTrack();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private boolean created;
    private boolean closed;
    private boolean video;
    private VideoCapturer videoCapturer;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean iceConnected;
    private ScheduledFuture<?> statsTask;

    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters peerConnectionParameters,
                                PeerConnectionEvents events) {
        this.params = peerConnectionParameters;
        this.events = events;
    }

    /**
     * The body is empty here, whereas the AppRTC demo's client builds its PeerConnectionFactory
     * with these options on its own thread.
     */
    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
    }

    public void createPeerConnection(VideoSink localRender, VideoSink remoteSink, VideoCapturer videoCapturer,
                                     AppRTCClient.SignalingParameters signalingParameters) {
        createPeerConnection(localRender, Collections.singletonList(remoteSink), videoCapturer, signalingParameters);
    }

    /** Starts the camera, if a video call has one; the sinks get no frames. */
    public void createPeerConnection(VideoSink localRender, List<VideoSink> remoteSinks, final VideoCapturer videoCapturer,
                                     AppRTCClient.SignalingParameters signalingParameters) {
        execute(() -> {
            created = true;
            video = params.videoCallEnabled && videoCapturer != null;
            if (video) {
                this.videoCapturer = videoCapturer;
                videoCapturer.startCapture(params.videoWidth, params.videoHeight, params.videoFps);
            }
        });
    }

    public void createOffer() {
        execute(() -> createDescription(SessionDescription.Type.OFFER));
    }

    public void createAnswer() {
        execute(() -> createDescription(SessionDescription.Type.ANSWER));
    }

    private void createDescription(SessionDescription.Type type) {
        if (!created) {
            return;
        }
        if (type == SessionDescription.Type.ANSWER
                && (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER)) {
            events.onPeerConnectionError("createSDP error: no remote offer to answer");
            return;
        }
        // An answer carries video only when the offer does.
        final boolean withVideo = video && (remoteDescription == null || hasVideo(remoteDescription));
        final StringBuilder sdp = new StringBuilder()
                .append("v=0\r\no=- ").append(random.nextInt(Integer.MAX_VALUE)).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\nt=0 0\r\n")
                .append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:audio\r\na=rtpmap:111 ")
                .append(params.audioCodec == null ? "opus" : params.audioCodec).append("/48000/2\r\n");
        if (withVideo) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:video\r\na=rtpmap:96 ")
                    .append(params.videoCodec == null ? "VP8" : params.videoCodec).append("/90000\r\n");
        }
        localDescription = new SessionDescription(type, sdp.toString());
        events.onLocalDescription(localDescription);
        // Gathering finds one host candidate.
        events.onIceCandidate(new IceCandidate("audio", 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + (10000 + random.nextInt(50000)) + " typ host"));
        checkIce();
    }

    private static boolean hasVideo(SessionDescription sdp) {
        return sdp.description.contains("m=video");
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        execute(() -> {
            if (!created) {
                return;
            }
            remoteDescription = sdp;
            if (sdp.description.contains("m=audio") && remoteAudioTrack == null) {
                remoteAudioTrack = new MediaStreamTrack();
            }
            checkIce();
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        execute(() -> {
            remoteCandidates.add(candidate);
            checkIce();
        });
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        execute(() -> {
            remoteCandidates.removeAll(java.util.Arrays.asList(candidates));
            if (iceConnected && remoteCandidates.isEmpty()) {
                iceConnected = false;
                events.onIceDisconnected();
                // Still without a remote candidate 5 s later, ICE has failed.
                executor.schedule(this::checkIceFailed, 5, TimeUnit.SECONDS);
            }
        });
    }

    private void checkIce() {
        if (!iceConnected && !closed && localDescription != null && remoteDescription != null && !remoteCandidates.isEmpty()) {
            iceConnected = true;
            events.onIceConnected();
        }
    }

    private void checkIceFailed() {
        if (!iceConnected && !closed) {
            if (continueIfIceFailed) {
                events.onStatusUpdate();
            } else {
                events.onPeerConnectionError("ICE connection failed.");
            }
        }
    }

    public void setAudioEnabled(final boolean enable) {
        execute(() -> localAudioTrack.setEnabled(enable));
    }

    /**
     * The limit is ignored here, whereas the AppRTC demo's client applies it to the encodings of
     * the local video sender.
     */
    public void setVideoMaxBitrate(int maxBitrateKbps) {
    }

    public void startVideoSource() {
        execute(() -> {
            if (videoCapturer != null) {
                videoCapturer.startCapture(params.videoWidth, params.videoHeight, params.videoFps);
            }
        });
    }

    public void stopVideoSource() {
        execute(() -> {
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    public void switchCamera() {
        switchCamera(null);
    }

    public void switchCamera(final CameraVideoCapturer.CameraSwitchHandler handler) {
        execute(() -> {
            if (videoCapturer instanceof CameraVideoCapturer) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(handler);
            } else if (handler != null) {
                handler.onCameraSwitchError("Will not switch camera, video caputurer is not a camera");
            }
        });
    }

    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        execute(() -> {
            if (videoCapturer != null) {
                videoCapturer.changeCaptureFormat(width, height, framerate);
            }
        });
    }

    /** Reports the connection's state every periodMs while enabled. */
    public void enableStatsEvents(final boolean enable, final int periodMs) {
        execute(() -> {
            if (statsTask != null) {
                statsTask.cancel(false);
                statsTask = null;
            }
            if (enable) {
                // Each tick sends one made-up report named "ice" whose only value is connected or
                // checking, whereas the AppRTC demo's client reports the statistics it gets from
                // the peer connection.
                statsTask = executor.scheduleAtFixedRate(() -> events.onPeerConnectionStatsReady(new StatsReport[] {
                        new StatsReport("ice", iceConnected ? "connected" : "checking", System.currentTimeMillis())
                }), 0, periodMs, TimeUnit.MILLISECONDS);
            }
        });
    }

    /** Stops the camera and reports onPeerConnectionClosed. */
    public void close() {
        execute(() -> {
            closed = true;
            if (statsTask != null) {
                statsTask.cancel(false);
            }
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                videoCapturer.dispose();
                videoCapturer = null;
            }
            iceConnected = false;
            events.onPeerConnectionClosed();
            executor.shutdown();
        });
    }

    /** Runs the task on the peer connection's thread; a failure in an event handler is printed, not swallowed. */
    private void execute(Runnable task) {
        if (!executor.isShutdown()) {
            executor.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
