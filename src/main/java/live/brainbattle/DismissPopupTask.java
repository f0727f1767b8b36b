/*
 * Dismisses a hint popup and then removes it from the owner's hintWindows collection.
 */
package live.brainbattle;

import android.widget.PopupWindow;

final class DismissPopupTask implements Runnable {
    final PopupWindow   window;
    final BattleVideoChat   owner;

    DismissPopupTask(BattleVideoChat battleVideoChat, PopupWindow popupWindow) {
        owner = battleVideoChat;
        window = popupWindow;
    }

    @Override
    public final void run() {
        // If dismiss throws, the removal is skipped and the window stays in hintWindows.
        try {
            window.dismiss();
            owner.hintWindows.remove(window);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
