package ui;

import android.content.DialogInterface;

import live.alohanow.MatchFlipPanel;

/**
 * Passes the fixed choice, the dialog and the tapped index to MatchFlipPanel.
 */
public final class AccountChoiceListener implements DialogInterface.OnClickListener {
	public final MatchFlipPanel account;
	public final int choice;
	public final androidx.appcompat.app.AlertDialog dialog;
	
	public AccountChoiceListener(MatchFlipPanel acc, int choi, androidx.appcompat.app.AlertDialog dlg) {
		account = acc;
		choice = choi;
		dialog = dlg;
	}
	
	@Override
    public final void onClick(DialogInterface dialog2, int which) {
        MatchFlipPanel.onGenderSelected(account, choice, dialog, which);
    }
}
