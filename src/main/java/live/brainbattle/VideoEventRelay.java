/*
 * Relays renderer and proximity events to BattleVideoChat: each frame queues a BottomBarRevealTask
 * on the local renderer view, and a proximity change goes to onRemoteMuteChanged.
 */
package live.brainbattle;

import android.graphics.Bitmap;
import android.view.View;

import org.appspot.apprtc.AppRTCAudioManager;
import org.webrtc.AHAEglRenderer;

public final class VideoEventRelay implements AHAEglRenderer.FrameListener, AppRTCAudioManager.ProximitySensorEvents {
    public final BattleVideoChat owner;

    @Override
    public final void onFrame(final Bitmap bitmap) {
        BattleVideoChat battleVideoChat = this.owner;
        View view = battleVideoChat.localRenderer;
        // Without a local renderer the frame is ignored; posting to the view runs the reveal on
        // the UI thread.
        if (view != null) {
            view.post(new BottomBarRevealTask(battleVideoChat));
        }
    }

    public VideoEventRelay(BattleVideoChat battleVideoChat) {
        this.owner = battleVideoChat;
    }

    @Override
    public final void onProximitySensorState(boolean z) {
        BattleVideoChat.onRemoteMuteChanged(this.owner, z);
    }
}
