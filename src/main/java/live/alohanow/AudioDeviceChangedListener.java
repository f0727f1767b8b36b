/*
 * Receives audio device changes from AppRTCAudioManager for a VideoChatViewHelper. The callback
 * only turns both arguments into strings and keeps neither result, so a device switch changes no
 * state here.
 */
package live.alohanow;

import java.util.Objects;
import java.util.Set;

import org.appspot.apprtc.AppRTCAudioManager;

final class AudioDeviceChangedListener implements AppRTCAudioManager.AudioManagerEvents {
    final VideoChatViewHelper host;

    AudioDeviceChangedListener(VideoChatViewHelper host) {
        this.host = host;
    }

    @Override
    public final void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
        Objects.toString(availableAudioDevices);
        Objects.toString(selectedAudioDevice);
    }
}
