/*
 * Adapts FilterPanel to a chat activity. Cached JSON comes from app preferences under this
 * plugin's package name. A chosen effect is applied through MoxiChatActivity.applyEffect, and
 * panel events go out over the activity's signaling client. Changes to the enabled state are
 * ignored.
 */
package com.renlevik.plugin.moxi;

import android.app.Activity;

import app.call.FilterPanel;
import app.common.AppPreferences;
import app.core.EventData;
import app.core.VideoEffect;

import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;

final class MoxiSessionHandler extends FilterPanel {

    final MoxiChatActivity activity;

    @Override
    protected final JSONObject getCachedJson() {
        return AppPreferences.getJsonCache(activity, "com.renlevik.plugin.moxi");
    }

    @Override
    protected final void onEffectSelected(VideoEffect effect) {
        MoxiChatActivity.applyEffect(activity, false, effect);
    }

    @Override
    protected final void dispatchEvent(EventData eventData) {
        // Events are sent only through a WebSocketRTCClient; with no client, or a client of
        // another kind, they are dropped.
        if (activity.signalingClient != null && activity.signalingClient instanceof WebSocketRTCClient) {
            activity.signalingClient.sendEvent(eventData);
        }
    }

    @Override
    protected final void onEnabledChanged(boolean z) {
    }

    MoxiSessionHandler(MoxiChatActivity activity, Activity cctx) {
        // The super constructor gets the second activity, while the chat activity is kept for the
        // callbacks.
        super(cctx);
        this.activity = activity;
    }
}
