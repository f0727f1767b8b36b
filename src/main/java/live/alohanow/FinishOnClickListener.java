/*
 * Dialog button listener that finishes the given activity whichever button was pressed.
 */
package live.alohanow;

import android.app.Activity;
import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    @Override
    public void onClick(DialogInterface dialog, int i) {
        this.activity.finish();
    }

    FinishOnClickListener(Activity activity) {
        this.activity = activity;
    }
}
