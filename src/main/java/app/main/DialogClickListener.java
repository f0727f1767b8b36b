package app.main;

import android.content.DialogInterface;

import com.melrabex.common.PlugIn;
import com.renlevik.plugin.moxi.MoxiActivity;
import com.renlevik.plugin.moxi.MoxiChatActivity;

/**
 * Dialog button by kind: 0 (MoxiActivity, "please update SayHi") opens SayHi's market page;
 * 1 (MoxiChatActivity's error dialog) closes the dialog and hangs up.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final Object target;
	public final int kind;

	public DialogClickListener(Object target, int kind) {
		this.target = target;
		this.kind = kind;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (kind == 0) {
			PlugIn.gotoInstallSayHi((MoxiActivity) target);
		} else {
			// Any kind other than 0 is taken as the chat screen's error dialog, so the target must
			// then be a MoxiChatActivity or the cast fails.
			MoxiChatActivity.dismissAndHangUp((MoxiChatActivity) target, dialog);
		}
	}
}
