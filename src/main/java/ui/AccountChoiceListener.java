/*
 * Dialog click listener that carries a panel, a preset choice and its dialog, and forwards all
 * three with the clicked index to MatchFlipPanel.onGenderSelected.
 */
package ui;

import android.content.DialogInterface;

import live.alohanow.MatchFlipPanel;

public final class AccountChoiceListener implements DialogInterface.OnClickListener {
	public final MatchFlipPanel panel;
	public final int choice;
	public final androidx.appcompat.app.AlertDialog dialog;
	
	public AccountChoiceListener(MatchFlipPanel panel, int choice, androidx.appcompat.app.AlertDialog dlg) {
		this.panel = panel;
		this.choice = choice;
		dialog = dlg;
	}
	
	@Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MatchFlipPanel.onGenderSelected(panel, choice, dialog, which);
    }
}
