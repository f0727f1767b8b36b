package com.renlevik.plugin.moxi;

import android.os.Handler;
import android.os.Looper;

import org.webrtc.SessionDescription;

/**
 * A local description made before the room answered: waits (off the main thread, five seconds
 * at most) for the room's signaling parameters, then sends it like any other.
 */
final class ConnectRunnable implements Runnable {

    final RtcCallStub.PeerEventsListener events;
    final SessionDescription sdp;

    ConnectRunnable(RtcCallStub.PeerEventsListener events, SessionDescription sdp, int kind) {
        this.events = events;
        this.sdp = sdp;
    }

    @Override
    public final void run() {
        try {
            // Polls every 100 ms, 50 times at most, so the wait ends after about five seconds or
            // as soon as the parameters arrive.
            for (int i = 0; i < 50 && events.owner.signalingParams == null; i++) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // When interrupted, the description is dropped.
            return;
        }
        if (events.owner.signalingParams != null) {
            // Still null after the wait means nothing is sent. Sending is posted to the main
            // thread.
            new Handler(Looper.getMainLooper()).post(new LocalDescriptionTask(events, sdp, 0));
        }
    }
}
