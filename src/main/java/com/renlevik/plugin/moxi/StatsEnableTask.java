/*
 * Runnable posted to the main looper once ICE connects. It calls RtcCallStub.enableStats, which
 * starts periodic stats and reports status 0 with the room id, unless startCall has already run.
 */
package com.renlevik.plugin.moxi;

import java.util.Objects;

public final class StatsEnableTask implements Runnable {

    public final RtcCallStub.PeerEventsListener events;

    /**
     * The elapsed-time argument is not kept.
     */
    public StatsEnableTask(RtcCallStub.PeerEventsListener events, long elapsed) {
        this.events = events;
    }

    @Override
    public final void run() {
        RtcCallStub.PeerEventsListener peerEventsListener = this.events;
        Objects.requireNonNull(peerEventsListener.owner);
        Objects.requireNonNull(peerEventsListener.owner);
        RtcCallStub.enableStats(peerEventsListener.owner);
    }
}
