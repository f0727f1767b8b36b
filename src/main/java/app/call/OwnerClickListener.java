/*
 * Forwards a dialog click to MatchFlipChatView.onGenderChosen with the view, an index fixed at
 * construction and the AlertDialog, so the handler gets both the stored index and the clicked
 * position.
 */
package app.call;

import android.content.DialogInterface;

import live.aha.chat.MatchFlipChatView;

public final class OwnerClickListener implements DialogInterface.OnClickListener {
    public final MatchFlipChatView owner;
    public final int index;
    public final androidx.appcompat.app.AlertDialog dialog;

    public OwnerClickListener(MatchFlipChatView owner, int index, androidx.appcompat.app.AlertDialog dialog) {
        this.owner = owner;
        this.index = index;
        this.dialog = dialog;
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MatchFlipChatView.onGenderChosen(this.owner, this.index, this.dialog, i);
    }


}
