/*
 * Runs MatchFlipActivity's permission chain, in which request code 106 is the camera and 105 is
 * audio recording. The callback supplies the rationale and denial text for each code and decides
 * what happens after each answer.
 */
package live.brainbattle;

import com.renlevik.plugin.moxi.R;

import app.filters.PermissionHelper;

final class PermissionRationaleCallback implements PermissionHelper.PermissionCallback {

    final MatchFlipActivity activity;

    @Override
    public final String getRationaleMessage(int i) {
        String string;
        if (i == 105) {
            return this.activity.getString(R.string.permission_record_audio_explain);
        }
        if (i != 106) {
            return "";
        }
        string = this.activity.getString(R.string.permission_camera_explain);
        return string;
    }

    @Override
    public final String getDeniedMessage(int i) {
        String string;
        // An audio denial reuses the audio explanation text, while a camera denial shows the text
        // telling the user to turn it on in settings.
        if (i == 105) {
            return this.activity.getString(R.string.permission_record_audio_explain);
        }
        if (i != 106) {
            return "";
        }
        string = this.activity.getString(R.string.permission_camera_set_in_settings);
        return string;
    }

    @Override
    public final void onResult(int i, int i2) {
        MatchFlipActivity result;
        // A zero result moves on: a granted camera request asks for RECORD_AUDIO with this same
        // callback, and granted audio sets up the pager. Any non-zero result finishes the
        // activity, and a zero result for an unknown code does nothing.
        if (i2 == 0) {
            if (i == 105) {
                result = this.activity;
                MatchFlipActivity.setupPager(result);
            } else if (i == 106) {
                result = this.activity;
                result.permissionHelper.requestPermission("android.permission.RECORD_AUDIO", 105, this);
            }
        } else {
            result = this.activity;
            result.finish();
        }
    }

    PermissionRationaleCallback(MatchFlipActivity MatchFlipActivity) {
        this.activity = MatchFlipActivity;
    }
}
