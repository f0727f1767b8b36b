/*
 * Asks for the RECORD_AUDIO permission through PermissionHelper with request code 105, then
 * finishes. When the helper reports an outcome, the result code is posted to AppUtils.executor as
 * a PermissionResultRunnable and the activity closes. onRequestPermissionsResult forwards the
 * system callback to the same helper, which ties the two halves together.
 */
package com.renlevik.plugin.moxi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import app.common.AppUtils;
import app.common.ITaskCallback;

import app.filters.PermissionHelper;

import app.main.PermissionResultRunnable;

public class PermissionActivity extends Activity {

   /**
    * Static field, read in this class only to log whether it is null.
    */
   public static ITaskCallback resultListener;
   /**
    * Kept so onRequestPermissionsResult can reach the helper; it is null before onCreate runs.
    */
   private PermissionHelper permissionHelper;

   protected final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      PermissionHelper helper = new PermissionHelper(this);
      this.permissionHelper = helper;
      PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {

         public void onResult(int requestCode, int resultCode) {
            Log.i("PermissionAct",
                    "request:" + requestCode + ", on permission Result:" + resultCode + " callback null:" + (resultListener == null));

            try {
               // A failure to queue the result is only logged, and the activity finishes in either
               // case.
               AppUtils.executor.execute(new PermissionResultRunnable(resultCode));
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            PermissionActivity.this.finish();
         }

         @Override
         public String getRationaleMessage(int requestCode) {
            // Code 105 gets the audio explanation string, and any other code gets an empty string;
            // getDeniedMessage follows the same rule.
            String permission = "";
            if (requestCode == 105) {
               permission = PermissionActivity.this.getString(R.string.permission_record_audio_explain);
            }

            return permission;
         }

         @Override
         public String getDeniedMessage(int requestCode) {
            String permission = "";
            if (requestCode == 105) {
               permission = PermissionActivity.this.getString(R.string.permission_record_audio_explain);
            }

            return permission;
         }
      };
      helper.requestPermission("android.permission.RECORD_AUDIO", 105, callback);
   }

   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      PermissionHelper helper = this.permissionHelper;
      // The framework handles the result only when no helper exists yet or the helper does not
      // consume it.
      if (helper == null || !helper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

   }
}
