/*
 * Dialog click listener that hands the clicked position to MatchFlipChatView.submitReport,
 * together with the view, Buddy, description string and AlertDialog captured at construction.
 */
package app.call;

import android.content.DialogInterface;

import app.model.Buddy;
import live.aha.chat.MatchFlipChatView;

public final class ItemDialogClickListener implements DialogInterface.OnClickListener {
    public final MatchFlipChatView owner;
    public final Buddy item;
    public final String itemName;
    public final androidx.appcompat.app.AlertDialog dialog;


    public ItemDialogClickListener(MatchFlipChatView activity, Buddy report, String description, androidx.appcompat.app.AlertDialog lastDialog) {
        this.owner = activity;
        this.item = report;
        this.itemName = description;
        this.dialog = lastDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog's which argument goes last, so submitReport learns which entry was picked.
        MatchFlipChatView.submitReport(this.owner, this.item, this.itemName, this.dialog, i);
    }
}
