package com.renlevik.plugin.moxi;

import android.view.View;
import android.widget.ImageView;

import org.appspot.apprtc.AppRTCAudioManager;

/**
 * The call screen's buttons: exit and end call hang up; camera switches to the other camera;
 * mic mutes or unmutes; sound device switches speaker and earpiece; filter opens the effects
 * panel.
 */
final class ButtonClickListener implements View.OnClickListener {

    final MoxiChatActivity activity;

    ButtonClickListener(MoxiChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_exit || id == R.id.bt_end_call) {
            activity.hangUp();
        } else if (id == R.id.bt_camera) {
            // A null client means no call yet, so the press is ignored and the mirror state stays
            // as is.
            if (activity.peerConnectionClient != null) {
                activity.peerConnectionClient.switchCamera();
                // Flipped to follow switchCamera, then the preview mirror is reapplied from it.
                activity.frontFacing = !activity.frontFacing;
                activity.updateMirror();
            }
        } else if (id == R.id.bt_mic) {
            // The icon follows the returned state, not the old icon, so it cannot drift from the
            // mic.
            boolean enabled = MoxiChatActivity.toggleMic(activity);
            ((ImageView) v).setImageResource(enabled ? R.drawable.img_toggle_mic_on : R.drawable.img_toggle_mic_off);
        } else if (id == R.id.bt_sound_device) {
            // Any device other than the speaker, earpiece or headset alike, shows the off icon.
            AppRTCAudioManager.AudioDevice device = activity.toggleAudioDevice();
            ((ImageView) v).setImageResource(device == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE
                    ? R.drawable.img_toggle_mute_on_solo : R.drawable.img_toggle_mute_off_solo);
        } else if (id == R.id.bt_filter) {
            MoxiChatActivity.showMenu(activity);
        }
    }
}
