// Stand-in for the WebRTC build's video view (AHASurfaceViewRenderer, a SurfaceView renderer with
// shader effects), which the app calls and links but the first commit doesn't hold. No video frames reach it: once initialized it shows its background, reports
// its first (blank) picture and answers each frame listener with one picture of that blank surface,
// filled with the black-screen colour, on the render thread.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceView;

import app.filters.ShaderEffect;

import java.util.LinkedHashMap;
import java.util.Map;

public class AHASurfaceViewRenderer extends SurfaceView implements VideoSink {
    private final Map<AHAEglRenderer.FrameListener, Float> pendingListeners = new LinkedHashMap<>();
    private boolean initialized;
    private int blackScreenColor = Color.BLACK;
    private ShaderEffect currentEffect;

    public AHASurfaceViewRenderer(Context context) {
        super(context);
    }

    public AHASurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void init(EglBase.Context sharedContext, AHAGlRectDrawer drawer, final RendererCommon.RendererEvents events) {
        initialized = true;
        if (events != null) {
            AHAEglRenderer.renderThread.execute(events::onFirstFrameRendered);
        }
        for (Map.Entry<AHAEglRenderer.FrameListener, Float> pending : pendingListeners.entrySet()) {
            answer(pending.getKey(), pending.getValue());
        }
        pendingListeners.clear();
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** The listener gets one picture, scaled by scale; a scale of 0 gives it null. */
    public synchronized void addFrameListener(AHAEglRenderer.FrameListener listener, float scale) {
        if (initialized) {
            answer(listener, scale);
        } else {
            pendingListeners.put(listener, scale);
        }
    }

    private void answer(final AHAEglRenderer.FrameListener listener, final float scale) {
        final int width = Math.max(1, Math.round(getWidth() * scale));
        final int height = Math.max(1, Math.round(getHeight() * scale));
        final int color = blackScreenColor;
        AHAEglRenderer.renderThread.execute(() -> {
            Bitmap picture = null;
            if (scale > 0) {
                picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                picture.eraseColor(color);
            }
            listener.onFrame(picture);
        });
    }

    public synchronized void release() {
        initialized = false;
        pendingListeners.clear();
    }

    public void setMirror(boolean mirror) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setBlackScreenColor(int color) {
        blackScreenColor = color;
    }

    public void clearImage() {
    }

    /** The colour effect the drawer applies to the video. */
    public synchronized void updateShader(ShaderEffect effect) {
        currentEffect = effect;
    }

    public synchronized ShaderEffect getCurrentEffect() {
        return currentEffect;
    }

    /** Draws the drawable (a frame effect) over the video. */
    public void updateFrameDrawable(final Drawable drawable) {
        post(() -> setForeground(drawable));
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
