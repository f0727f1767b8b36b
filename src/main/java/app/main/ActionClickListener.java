/*
 * One click handler for two jobs picked by kind: 0 opens the more menu of a BottomPanelController
 * target, and any other value dismisses an AlertDialog target; a target of the wrong type makes
 * the cast throw.
 */
package app.main;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ActionClickListener implements View.OnClickListener {
	public final int kind;
	public final Object target;

	public ActionClickListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				BottomPanelController.showMoreMenu((BottomPanelController) target);
				break;
			default:
				AlertDialog dialog = (AlertDialog) target;
				dialog.dismiss();
		}
	}

}
