/*
 * Serves as both a WebRTC audio-manager listener and an update listener around one untyped target,
 * casting that target to the screen each callback expects.
 */
package app.battle;

import java.util.Objects;
import java.util.Set;

import live.brainbattle.BattleVideoChat;
import live.brainbattle.ProfileOthersNewActivity;

import org.appspot.apprtc.AppRTCAudioManager;

import app.recycler.ui.UpdateListener;

public final class AudioEventsHandler implements UpdateListener, AppRTCAudioManager.AudioManagerEvents {
    public final Object target;

    public AudioEventsHandler(Object obj) {
        this.target = obj;
    }

    @Override
    public final void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice, Set set) {
        // Throws if the target is null or not a BattleVideoChat; the device and set are only
        // turned into strings and dropped.
        Objects.requireNonNull(((BattleVideoChat) target));
        Objects.toString(set);
        Objects.toString(audioDevice);
    }

    @Override
    public final void onUpdate(int mode, Object obj) {
        ProfileOthersNewActivity activity = (ProfileOthersNewActivity) target;
        Objects.requireNonNull(activity);
        // Only mode 0 acts, posting a dispatch with code 2 to the activity's UI thread; other
        // modes are ignored.
        if (mode == 0) {
            activity.runOnUiThread(new DispatchRunnable(activity, 2));
        }
    }
}
