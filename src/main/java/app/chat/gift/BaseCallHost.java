package app.chat.gift;

import android.view.View;

import app.core.VideoEffect;

/**
 * Base for call controllers. callEnded starts false and connected starts true. Both are public, so
 * any holder can change them directly.
 */
public abstract class BaseCallHost {

    protected View rootView;

    public boolean callEnded = false;
    public boolean connected = true;

    public abstract void applyEffect(boolean hasVideo, VideoEffect effect);
    public abstract int disconnect(boolean forChat);

    public abstract void bindViews(View v);
    public abstract void onCameraSwitch();
    public abstract boolean onToggleMic();

    public abstract void addFrameListeners(MatchChangeListener callback);
    public abstract void updateLayoutForState(boolean muted);

    public abstract void endCall();

    public abstract Object toggleAudioDevice();

    public interface MatchChangeListener {

    }

    /**
     * Final, so every subclass stores its view here and reads it back through the protected field.
     */
    public final void setView(View view) {
        this.rootView = view;
    }


}
