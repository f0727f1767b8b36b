/*
 * Dialog item listener that stores the picked entry of choices under match_language in the rxs
 * preferences and dismisses the dialog. It then passes the entry of values at the same index to
 * the callback, if one was given.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.recycler.ui.UpdateListener;

public final class LanguagePickListener implements DialogInterface.OnClickListener {
	public final Activity activity;
	public final String[] choices;
	public final androidx.appcompat.app.AlertDialog dialog;
	public final UpdateListener callback;
	public final String[] values;
	
	public LanguagePickListener(Activity act, String[] c, androidx.appcompat.app.AlertDialog dlg, 
			UpdateListener cbk, String[] v) {
		activity = act;
		choices = c;
		dialog = dlg;
		callback = cbk;
		values = v;
	}
	
	@Override
	public final void onClick(DialogInterface dlg, int which) {
		Activity act = activity;
        Context context = act;
        // which indexes both arrays, so choices and values must be parallel and at least as long
        // as the item list. RegionPicker passes language codes as choices and display names as
        // values.
        String value = choices[which];
        // apply writes to disk asynchronously, but later reads of the same preferences already see
        // the new value.
        context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putString("match_language", value).apply();
        androidx.appcompat.app.AppCompatDialog dg = dialog;
        dg.dismiss();
        if (callback != null) {
        	callback.onUpdate(0, values[which]);
        }
    }
}
