/*
 * Runnable posted to the main looper when the signaling channel closes. It tears down the owning
 * call without sending any disconnect status to the host callback.
 */
package com.renlevik.plugin.moxi;

import java.util.Objects;

public final class ChannelCloseTask implements Runnable {

    public final RtcCallStub.SignalingEventsListener events;

    public ChannelCloseTask(RtcCallStub.SignalingEventsListener signalingEventsListener) {
        this.events = signalingEventsListener;
    }

    @Override
    public final void run() {
        RtcCallStub.SignalingEventsListener signalingEventsListeners = this.events;
        RtcCallStub rtcCallStub = signalingEventsListeners.owner;
        Objects.requireNonNull(rtcCallStub);
        // Passing false skips the code 103 report that disconnect(true) would send with the room
        // id.
        events.owner.disconnect(false);
    }
}
