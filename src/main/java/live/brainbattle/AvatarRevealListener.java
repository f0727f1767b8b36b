/*
 * Shows the report-avatar view in the owner's root view once the renderer delivers a frame,
 * switching to the UI thread to do it.
 */
package live.brainbattle;

import android.graphics.Bitmap;
import android.view.View;

import com.renlevik.plugin.moxi.R;

import org.webrtc.AHAEglRenderer;

final class AvatarRevealListener implements AHAEglRenderer.FrameListener {
    final BattleVideoChat   owner;

    AvatarRevealListener(BattleVideoChat battleVideoChat) {
        owner = battleVideoChat;
    }


    @Override
    public final void onFrame(final Bitmap bitmap) {
        // The frame bitmap is unused; every frame posts the same visibility change to the
        // activity's UI thread.
        owner.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                owner.rootView.findViewById(R.id.iv_report_avatar).setVisibility(View.VISIBLE);
            }
        });
    }

}
