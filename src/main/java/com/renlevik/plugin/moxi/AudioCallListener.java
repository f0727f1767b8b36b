package com.renlevik.plugin.moxi;

import org.appspot.apprtc.AppRTCAudioManager;

/**
 * Proximity sensor during a voice call: near the ear the screen goes off, away it comes back;
 * the wake lock changes shortly after, so a brief reading does not flicker the screen.
 */
final class AudioCallListener implements AppRTCAudioManager.ProximitySensorEvents {

    final MoxiChatActivity activity;

    AudioCallListener(MoxiChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProximitySensorState(boolean near) {
        // A task is posted for every reading, so a near then far within 300 ms runs both, in that
        // order.
        activity.getWindow().getDecorView().postDelayed(new DelayedToggleTask(activity, near), 300);
    }
}
