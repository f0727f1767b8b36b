// Stand-in for the AppRTC demo's CallFragment: only its OnCallEvents, the call controls' events,
// which the app's call controllers implement.
package org.appspot.apprtc;

import org.webrtc.RendererCommon;

/**
 * Not a Fragment here, unlike AppRTC's.
 */
public class CallFragment {
    public interface OnCallEvents {
        void onCallHangUp();

        void onCameraSwitch();

        void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);

        void onCaptureFormatChange(int width, int height, int framerate);

        boolean onToggleMic();
    }
}
