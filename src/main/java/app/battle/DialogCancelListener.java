/*
 * Dialog button listener for BattleVideoChat that cancels the dialog first and then ends the
 * battle through finishBattle.
 */
package app.battle;

import android.content.DialogInterface;

import live.brainbattle.BattleVideoChat;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final BattleVideoChat chat;

    public DialogCancelListener(BattleVideoChat battleVideoChat) {
        this.chat = battleVideoChat;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BattleVideoChat battleVideoChat = this.chat;
        dialog.cancel();
        battleVideoChat.finishBattle();
    }
}
