/*
 * Abstract base for a call screen: it holds the root view and the finished, active, channelRemoved
 * and inForeground flags. It declares the call controls that subclasses implement: hang up, mic,
 * speaker, camera switch, snapshots, shader effects and layout restore.
 */
package app.call2;

import android.view.View;

import app.core.VideoEffect;

public abstract class BaseChatFragment {

    public View rootView;
    /**
     * Starts unfinished and active; the call and its screen set both flags.
     */
    public boolean finished = false;
    public boolean active = true;
    public boolean channelRemoved = false;
    public boolean inForeground = false;

    public interface CallListener {

    }

    public abstract void finishBattle();

    public abstract void bindViews(View view);

    /**
     * This is final so subclasses cannot change how rootView is stored. The view given to
     * bindViews arrives separately, and nothing here links the two.
     */
    public final void setView(View view) {
        this.rootView = view;
    }

    public abstract int endCall(boolean finishActivity);

    public abstract void captureSnapshots(CallListener listener);

    public abstract void updateShader(boolean local, VideoEffect videoEffect);

    public abstract void restoreLayout();

    public abstract void onCallHangUp();

    public abstract Object toggleSpeaker();

    public abstract boolean onToggleMic();

    public abstract void onCameraSwitch();

    public abstract int getEffectCount();

}
