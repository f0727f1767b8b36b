/*
 * Dialog button listener that opens the system app-details settings screen for the fixed package
 * live.alohanow. The screen is started for a result with request code 997, and which button was
 * pressed is not checked.
 */
package ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class AppSettingsClickListener implements DialogInterface.OnClickListener {
	public final Activity activity;
	
	public AppSettingsClickListener(Activity act) {
		activity = act;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity act = activity;

        final Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", "live.alohanow", null));
        act.startActivityForResult(intent, 997);
    }
}
