/*
 * Runs runtime permission requests for one activity and reports each outcome to a
 * PermissionCallback kept per request code. requestPermission answers at once when nothing is
 * missing; otherwise it registers the callback and asks, either directly or after a rationale
 * dialog. The activity must then pass the system's answer to onRequestPermissionsResult, and the
 * settings screen's result to onActivityResult. Every path ends in finishRequest with a result
 * code. The code is 0 when everything is granted, 1 on a denial without the settings dialog, 2 on
 * Cancel or an empty answer, 3 when settings is opened and 4 on return from settings.
 */
package app.filters;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renlevik.plugin.moxi.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.DialogBuilder;

public final class PermissionHelper {
    private final Activity activity;
    /**
     * Callbacks waiting for an answer, keyed by request code; a new request with the same code
     * replaces the earlier callback.
     */
    private final SparseArray<PermissionCallback> callbacks = new SparseArray(10);
    /**
     * The request code waiting for the settings screen to return; any value not above zero means
     * none is waiting.
     */
    int pendingRequestCode = -1;

    public PermissionHelper(Activity a) {
        this.activity = a;
    }

    /**
     * The callback is removed before it is called, so each registration receives at most one
     * result, and a second finish for the same code returns false.
     */
    final boolean finishRequest(int requestCode, int resultCode) {
        PermissionCallback callback = this.callbacks.get(requestCode);
        if (callback != null) {
            this.callbacks.remove(requestCode);
            callback.onResult(requestCode, resultCode);
            return true;
        }
        return false;
    }

    public final boolean requestPermission(String permission, int requestCode, PermissionCallback callback) {
        String[] permissions = {permission};
        int version = 3;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
        }
        // Before API 23 permissions are granted at install time, so result 0 is delivered at once
        // and no callback is stored.
        if (version < 23) {
            if (callback != null) {
                callback.onResult(requestCode, 0);
            }
            return true;
        }
        Activity a = this.activity;
        List<String> perms = new ArrayList(2);
        boolean showRationale = false;
        for (String pm : permissions) {
            if (ContextCompat.checkSelfPermission(a, pm) != PackageManager.PERMISSION_GRANTED) {
                perms.add(pm);
                if (ActivityCompat.shouldShowRequestPermissionRationale(a, pm)) {
                    showRationale = true;
                }
            }
        }
        if (perms.size() > 0) {
            if (callback != null) {
                this.callbacks.put(requestCode, callback);
            }
            String[] missing = new String[perms.size()];
            // The variable version is reused here as the copy index.
            for (version = 0; version < perms.size(); version++) {
                missing[version] = (String) perms.get(version);
            }
            // If the system says a rationale should be shown for any missing permission, the
            // getRationaleMessage text appears first in a dialog whose OK listener carries the
            // missing permissions. Otherwise the system request is made straight away. Either way
            // the caller gets false and waits for the callback.
            if (showRationale) {
                DialogBuilder builder = new DialogBuilder(a, 1);
                builder.setIcon(R.drawable.img_rise_big);
                builder.setup();
                builder.setCancelable(false);
                builder.setTitle(R.string.notice).setMessage(callback == null ? "" : callback.getRationaleMessage(requestCode));
                androidx.appcompat.app.AlertDialog dialog = builder.show();
                builder.setPositiveButton(android.R.string.ok, new PermissionDialogListener(dialog, a, missing, requestCode));
            } else {
                ActivityCompat.requestPermissions(a, missing, requestCode);
            }
            return false;
        }
        // Everything is already granted, so result 0 is delivered immediately and true is
        // returned.
        if (callback != null) {
            callback.onResult(requestCode, 0);
        }
        return true;
    }

    /**
     * Only the 789 code used when the settings screen is opened for a result counts, and only
     * while a request is pending. The pending code is cleared before finishing, so a repeated
     * result does nothing.
     */
    public final boolean onActivityResult(int requestCode) {
        if (requestCode != 789 || this.pendingRequestCode <= 0) {
            return false;
        }
        int x = this.pendingRequestCode;
        this.pendingRequestCode = -1;
        return finishRequest(x, 4);
    }

    public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResults) {
        int i;
        // Only index pairs present in both arrays are checked; empty arrays finish the request as
        // a cancel with result 2.
        int l = Math.min(permissions.length, grantedResults.length);
        if (l == 0) {
            return finishRequest(requestCode, 2);
        }
        List<String> deniedPermissions = new ArrayList(permissions.length + 1);
        for (i = 0; i < l; i++) {
            // Any value other than PERMISSION_GRANTED, which is 0, counts as denied.
            if (grantedResults[i] != 0) {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.size() > 0) {
            PermissionCallback callback = this.callbacks.get(requestCode);
            // With no registered callback the denial is left unhandled and false is returned.
            if (callback == null) {
                return false;
            }
            Activity a = this.activity;
            boolean showRationale = false;
            // A permission denied without rationale was blocked permanently
            for (String pm : deniedPermissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(a, pm)) {
                    showRationale = true;
                    break;
                }
            }
            // A single permission that no longer shows a rationale is enough to show the denied
            // message, with OK opening app settings and Cancel ending the request. Otherwise the
            // request ends with result 1.
            if (showRationale) {
                a = this.activity;
                DialogBuilder builder = new DialogBuilder(a, 0);
                builder.setIcon(R.drawable.img_rise_big);
                builder.setup();
                builder.setCancelable(false);
                builder.setTitle(R.string.notice).setMessage(callback.getDeniedMessage(requestCode));
                androidx.appcompat.app.AlertDialog dialog = builder.show();
                builder.setPositiveButton(android.R.string.ok, new Toasts(this, dialog, a, requestCode));
                builder.setNegativeButton(android.R.string.cancel, new PermissionCancelClickListener(this, dialog, requestCode));
            } else {
                finishRequest(requestCode, 1);
            }
            return true;
        }
        // Reached only when every checked permission was granted.
        return finishRequest(requestCode, 0);
    }

    public interface PermissionCallback {
        String getDeniedMessage(int i);

        String getRationaleMessage(int i);

        void onResult(int i, int i2);
    }

}
