/*
 * Click handler that closes the held dialog and then asks the system for the stored permissions,
 * so the activity receives the outcome in its permission result callback under requestCode.
 */
package app.filters;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class PermissionDialogListener implements View.OnClickListener {
    final Dialog dialog;
    final Activity activity;
    final String[] permissions;
    final int requestCode;

    PermissionDialogListener(Dialog dialog, Activity activity, String[] permissions, int requestCode) {
        this.dialog = dialog;
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
