/*
 * Frame listener that, on every frame, reports the renderer as ready to BattleVideoChat, using the
 * visibility flag fixed when the listener was created.
 */
package live.brainbattle;

import android.graphics.Bitmap;

import org.webrtc.AHAEglRenderer;

final class VisibilityFrameListener implements AHAEglRenderer.FrameListener {
    final boolean   visible;
    final BattleVideoChat   owner;

    VisibilityFrameListener(BattleVideoChat battleVideoChat, boolean z) {
        owner = battleVideoChat;
        visible = z;
    }

    @Override
    public final void onFrame(Bitmap bitmap) {
        // No thread switch happens here, and the bitmap is not used.
        BattleVideoChat.postRendererReady(owner, visible, true);
    }
}
