/*
 * Runnable over a BattleVideoChat. Action 0 reports that the opponent left, and every other value
 * resets the remote view.
 */
package app.battle;

import live.brainbattle.BattleVideoChat;

public final class HostRunnable implements Runnable {
    public final int action;
    public final BattleVideoChat chat;

    public HostRunnable(BattleVideoChat battleVideoChat, int action) {
        this.action = action;
        this.chat = battleVideoChat;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                BattleVideoChat.onOpponentLeft(this.chat);
                return;
            default:
                BattleVideoChat.resetRemoteView(this.chat);
        }
    }
}
