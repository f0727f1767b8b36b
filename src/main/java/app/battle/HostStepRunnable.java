/*
 * Runnable over a BattleVideoChat. Action 0 dismisses hints, 1 syncs the audio device, and every
 * other value shows the report hint.
 */
package app.battle;

import live.brainbattle.BattleVideoChat;

public final class HostStepRunnable implements Runnable {
    public final int action;
    public final BattleVideoChat chat;

    public HostStepRunnable(BattleVideoChat battleVideoChat, int action) {
        this.action = action;
        this.chat = battleVideoChat;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                BattleVideoChat.dismissHints(this.chat);
                return;
            case 1:
                BattleVideoChat.syncAudioDevice(this.chat);
                return;
            default:
                BattleVideoChat.showReportHint(this.chat);
        }
    }
}
