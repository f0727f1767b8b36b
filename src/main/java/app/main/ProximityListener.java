/*
 * Shared, stateless proximity-sensor listener whose callback takes no action; the private
 * constructor keeps INSTANCE as its only object.
 */
package app.main;

import org.appspot.apprtc.AppRTCAudioManager;

public final class ProximityListener implements AppRTCAudioManager.ProximitySensorEvents {

    public static final ProximityListener INSTANCE = new ProximityListener();

    private ProximityListener() {
    }

    @Override
    public final void onProximitySensorState(boolean proximitySensor) {
    }

}
