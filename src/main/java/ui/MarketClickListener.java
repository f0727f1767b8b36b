/*
 * Click listener that opens the store details page for live.alohanow with a referrer and then
 * closes its dialog. It is the OK button used when no app handles a chat link.
 */
package ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class MarketClickListener implements View.OnClickListener {
    public final Activity activity;
	public final androidx.appcompat.app.AlertDialog dialog;
	
	public MarketClickListener(Activity act, androidx.appcompat.app.AlertDialog dlg) {
		activity = act;
		dialog = dlg;
	}

	@Override
	public final void onClick(View view) {
		Activity act = activity;
		androidx.appcompat.app.AppCompatDialog dialog_ =  dialog;
		
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		
		// The referrer value is percent-encoded, so it travels as a single query parameter
		// carrying both utm_source and utm_campaign.
		intent.setData(Uri.parse("market://details?id=live.alohanow&referrer=utm_source%3Dmoxi_chat%26utm_campaign%3Dmatch"));
	
		// If no store app handles the intent, the exception is ignored and the dialog still closes.
		try {
			act.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}

		dialog_.dismiss();
		
	}
}
