package com.renlevik.plugin.moxi;

import org.appspot.apprtc.AppRTCClient;

/**
 * On the UI thread once the room is joined: builds the call screen's peer connection.
 */
final class RoomConnectedTask implements Runnable {

    final MoxiChatActivity activity;
    final AppRTCClient.SignalingParameters params;

    RoomConnectedTask(MoxiChatActivity activity, AppRTCClient.SignalingParameters params, int kind) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public final void run() {
        // Uses the parameters captured at construction, so the connection is built for the room
        // that was joined.
        MoxiChatActivity.setupPeerConnection(activity, params);
    }
}
