package app.call2;

import android.view.View;

import app.core.VideoEffect;

/**
 * Subclasses implement the call lifecycle; setView stores the view in a public field.
 */
public abstract class BaseChatFragment {

    public View view;
    /**
     * Starts unpaused and active; this class never changes either flag.
     */
    public boolean paused = false;
    public boolean active = true;

    public interface CallListener {

    }

    public abstract void start();

    public abstract void bindView(View view);

    public final void setView(View view) {
        this.view = view;
    }

    public abstract int setVideoMode(boolean videoMode);

    public abstract void setListener(CallListener listener);

    public abstract void connect(boolean videoMode, VideoEffect videoEffect);

    public abstract void stop();

    public abstract void release();

    public abstract Object getSessionInfo();

    public abstract boolean onToggleMic();

    public abstract void onCameraSwitch();

}
