/*
 * Receives the AppRTC audio manager's callbacks when the selected or available audio devices
 * change for a call, holding the call stub it was built with in a public final field that is set
 * once in the constructor.
 */
package app.main;

import com.renlevik.plugin.moxi.RtcCallStub;

import java.util.Objects;
import java.util.Set;

import org.appspot.apprtc.AppRTCAudioManager;

public final class AudioEventsListener implements AppRTCAudioManager.AudioManagerEvents {

    public final RtcCallStub callStub;

    public AudioEventsListener(RtcCallStub callStub) {
        this.callStub = callStub;
    }

    @Override
    public final void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
        Objects.toString(availableAudioDevices);
        Objects.toString(selectedAudioDevice);
    }
}
