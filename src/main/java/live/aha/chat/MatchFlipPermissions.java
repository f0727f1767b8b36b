/*
 * Permission callback for the match-flip screen that supplies rationale and denial texts for each
 * request code and chains the requests. A granted camera result requests audio next. A granted
 * audio result turns off auto play and sets up the pager. Any result other than granted finishes
 * the activity, so a flow that starts with the camera sets up the pager only after both grants.
 * Codes other than 105 and 106 get empty strings and, when granted, trigger nothing.
 */
package live.aha.chat;

import android.content.pm.PackageManager;

import com.renlevik.plugin.moxi.R;

import app.filters.PermissionHelper.PermissionCallback;

// Request codes: 105 is record audio, 106 is camera.
final class MatchFlipPermissions implements PermissionCallback {
    final MatchFlipActivity activity;

   @Override
   public final String getRationaleMessage(int permissionType) {
        String explain = "";
        if (permissionType != 105) {
            if (permissionType == 106) {
                explain = this.activity.getString(R.string.permission_camera_explain);
            }
        } else {
            String recordAudioExplain = this.activity.getString(R.string.permission_record_audio_explain);
            explain = recordAudioExplain;
        }


        return explain;
    }

    @Override
    public final String getDeniedMessage(int permissionType) {
        // As with the rationale, any code other than 105 and 106 returns the empty string.
        String msg = "";
        if (permissionType != 105) {
            if (permissionType == 106) {
                msg = this.activity.getString(R.string.permission_camera_set_in_settings);
            }
        } else {
            String recordAudioMessage = this.activity.getString(R.string.permission_record_audio_explain);
            msg = recordAudioMessage;
        }


        return msg;
    }

    @Override
    public final void onResult(int permissionType, int finalResult) {
        if (finalResult == PackageManager.PERMISSION_GRANTED) {
            if (permissionType != 105) {
                if (permissionType == 106) {
                    // Passing this same callback means the audio result comes back into this
                    // method under code 105.
                    this.activity.permissionHelper.requestPermission("android.permission.RECORD_AUDIO", 105, this);
                }
            } else {
                MatchFlipActivity flipActivity = this.activity;
                flipActivity.autoPlay = false;

                MatchFlipActivity.setupPager(flipActivity);
            }
        } else {
            // Any non-granted result, for any code, closes the activity.
            this.activity.finish();
        }

    }

    MatchFlipPermissions(MatchFlipActivity activity) {
        this.activity = activity;
    }
}
