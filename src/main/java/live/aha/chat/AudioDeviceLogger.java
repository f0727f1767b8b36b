/*
 * Receives audio device change events from the WebRTC audio manager and only writes the selected
 * and available devices to the debug log. The stored host is not used by the callback.
 */
package live.aha.chat;

import android.util.Log;

import java.util.Set;

import org.appspot.apprtc.AppRTCAudioManager;

final class AudioDeviceLogger implements AppRTCAudioManager.AudioManagerEvents {
    final VideoChatViewHelper host;

    @Override
    public final void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice,
            Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
        Log.d("VideoChatViewHlpr", "onAudioManagerDevicesChanged: " + availableAudioDevices + ", selected: " + selectedAudioDevice);
    }

    AudioDeviceLogger(VideoChatViewHelper host) {
        this.host = host;
    }
}
