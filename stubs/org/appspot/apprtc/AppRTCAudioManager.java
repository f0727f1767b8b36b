// Stand-in for the AppRTC demo's AppRTCAudioManager (with this app's proximity events): routes call
// audio through android.media.AudioManager. The device has a speaker and an earpiece, and a wired
// headset while AudioManager reports one; the speaker toggle is setDefaultAudioDevice. A proximity
// sensor, when the device has one, reports near/far to the ProximitySensorEvents.
package org.appspot.apprtc;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class AppRTCAudioManager {
    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    public interface ProximitySensorEvents {
        void onProximitySensorState(boolean near);
    }

    private final AudioManager audioManager;
    private final SensorManager sensorManager;
    private AudioManagerEvents events;
    private SensorEventListener proximityListener;
    private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
    };
    private AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private AudioDevice selectedAudioDevice;
    private boolean running;
    private int savedAudioMode;
    private boolean savedSpeakerphone;
    private boolean savedMicrophoneMute;

    private AppRTCAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    /** Takes the audio for a call; proximityEvents may be null. */
    @SuppressWarnings("deprecation")
    public void start(AudioManagerEvents audioManagerEvents, final ProximitySensorEvents proximityEvents) {
        if (running) {
            return;
        }
        running = true;
        events = audioManagerEvents;
        savedAudioMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);

        final Sensor proximity = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximityEvents != null && proximity != null) {
            proximityListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    proximityEvents.onProximitySensorState(event.values[0] < proximity.getMaximumRange());
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            sensorManager.registerListener(proximityListener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
        updateAudioDeviceState();
    }

    @SuppressWarnings("deprecation")
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (proximityListener != null) {
            sensorManager.unregisterListener(proximityListener);
            proximityListener = null;
        }
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMicrophoneMute(savedMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(focusListener);
        selectedAudioDevice = null;
        events = null;
    }

    /** The device used when no headset is plugged in: SPEAKER_PHONE or EARPIECE. */
    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        // EARPIECE is kept as given, whereas the AppRTC demo falls back to the speaker when the
        // device has no earpiece.
        if (defaultDevice == AudioDevice.SPEAKER_PHONE || defaultDevice == AudioDevice.EARPIECE) {
            defaultAudioDevice = defaultDevice;
            if (running) {
                updateAudioDeviceState();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void updateAudioDeviceState() {
        // BLUETOOTH is never listed or chosen here, unlike the AppRTC demo, which adds it when a
        // Bluetooth headset connects. The headset state is read only when start or
        // setDefaultAudioDevice runs, while the demo also reselects on each headset plug
        // broadcast.
        final Set<AudioDevice> available = new LinkedHashSet<>();
        final boolean headset = audioManager.isWiredHeadsetOn();
        if (headset) {
            available.add(AudioDevice.WIRED_HEADSET);
        } else {
            available.add(AudioDevice.SPEAKER_PHONE);
            available.add(AudioDevice.EARPIECE);
        }
        final AudioDevice selected = headset ? AudioDevice.WIRED_HEADSET : defaultAudioDevice;
        if (selected != selectedAudioDevice) {
            selectedAudioDevice = selected;
            audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
            if (events != null) {
                events.onAudioDeviceChanged(selected, available);
            }
        }
    }
}
