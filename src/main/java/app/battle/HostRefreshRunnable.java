/*
 * Runnable that starts the battle on the given BattleVideoChat through
 * BattleVideoChat.beginBattle.
 */
package app.battle;

import live.brainbattle.BattleVideoChat;

public final class HostRefreshRunnable implements Runnable {
    public final BattleVideoChat chat;
    public final long timestamp;

    public HostRefreshRunnable(BattleVideoChat battleVideoChat, long timestamp) {
        this.chat = battleVideoChat;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        BattleVideoChat.beginBattle(this.chat);
    }
}
