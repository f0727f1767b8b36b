/*
 * View click listener that dismisses the dialog it was built with, whichever view is clicked.
 * AnimationHelper.openChat uses it for a Cancel button.
 */
package ui;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
	
	public DismissClickListener(androidx.appcompat.app.AlertDialog dialog2) {
		dialog = dialog2;
	}
	@Override
	public final void onClick(View view) {
		androidx.appcompat.app.AppCompatDialog dialog_ =  dialog;
		dialog_.dismiss();
	}
}
