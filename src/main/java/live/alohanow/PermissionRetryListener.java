/*
 * Dialog button listener that asks again for RECORD_AUDIO using request code 566.
 * MatchFlipActivity.onRequestPermissionsResult handles that code and decides whether to build the
 * views or explain the denial.
 */
package live.alohanow;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

final class PermissionRetryListener implements DialogInterface.OnClickListener {
    final Activity activity;

    PermissionRetryListener(Activity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.RECORD_AUDIO}, 566);
    }
}
