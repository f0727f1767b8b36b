/*
 * Posted runnable that, once local video is showing, clears the local renderer's background, shows
 * the bottom bar layout and reports the renderer as ready through
 * BattleVideoChat.postRendererReady.
 */
package live.brainbattle;

import android.graphics.Color;
import android.view.View;

import com.renlevik.plugin.moxi.R;

final class BottomBarRevealTask implements Runnable {
    final BattleVideoChat   owner;

    BottomBarRevealTask(BattleVideoChat battleVideoChat) {
        owner = battleVideoChat;
    }

    @Override
    public final void run() {
        BattleVideoChat battleVideoChat = owner;
        View view = battleVideoChat.localRenderer;
        // The renderer can be gone by the time this posted task runs, and then nothing is done.
        if (view == null) {
            return;
        }
        // Every activity except MatchFlipActivityApp gets a fully transparent background.
        if (!(battleVideoChat.activity instanceof MatchFlipActivityApp)) {
            battleVideoChat.localRenderer.setBackgroundColor(Color.TRANSPARENT);
        }

        // A missing bottom layout throws on setVisibility; the exception is only printed, and
        // postRendererReady is skipped.
        try {
            BattleVideoChat battle = owner;
            View view2 = battle.activity.findViewById(R.id.layout_bottom);
            view2.setVisibility(View.VISIBLE);
            BattleVideoChat.postRendererReady(battle, true, true);
        } catch (final Exception e) {e.printStackTrace();}
    }
}
