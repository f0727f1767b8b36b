package app.chat.gift;

import android.view.View;

import app.core.VideoEffect;

/**
 * Base for call controllers. recording starts false and active starts true. Both are public, so
 * any holder can change them directly.
 */
public abstract class BaseCallHost {

    protected View view;

    public boolean recording = false;
    public boolean active = true;

    public abstract void onUpdateState(boolean hasVideo, VideoEffect effect);
    public abstract int getMode(boolean forChat);

    public abstract void attachView(View v);
    public abstract void onCameraSwitch();
    public abstract boolean onToggleMic();

    public abstract void setCallback(MatchChangeListener callback);
    public abstract void setMuted(boolean muted);

    public abstract void start();

    public abstract Object getState();

    public interface MatchChangeListener {

    }

    /**
     * Final, so every subclass stores its view here and reads it back through the protected field.
     */
    public final void setView(View view) {
        this.view = view;
    }


}
