/*
 * Handles the OK button of the permission-denied dialog: it dismisses the dialog and opens this
 * app's details page in system settings. When openForResult is set, it records the request code in
 * the helper and leaves finishing to onActivityResult with code 789. Otherwise it finishes the
 * request with result 3 straight away, before the user comes back.
 */
package app.filters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class Toasts implements View.OnClickListener {
    final PermissionHelper helper;
    final Dialog dialog;
    final Activity activity;
    final boolean openForResult;
    final int requestCode;

    Toasts(PermissionHelper helper, Dialog dialog, Activity activity, int requestCode) {
        this.helper = helper;
        this.dialog = dialog;
        this.activity = activity;
        this.openForResult = false;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
        if (this.openForResult) {
            this.helper.pendingRequestCode = this.requestCode;
            this.activity.startActivityForResult(intent, 789);
        } else {
            this.activity.startActivity(intent);
            this.helper.finishRequest(this.requestCode, 3);
        }
    }
}
