package app.call;

import live.aha.chat.VideoChatViewHelper;

/**
 * A single Runnable type that dispatches on kind. The target must be of the type for that kind, or
 * the cast throws a ClassCastException.
 */
public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                VideoChatViewHelper.hideControls((VideoChatViewHelper) this.target);
                return;
        }
    }
}
