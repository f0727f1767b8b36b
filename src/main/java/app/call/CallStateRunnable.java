package app.call;

import live.aha.chat.VideoChatViewHelper;

/**
 * Moves the match screen on, on the UI thread, after the call's connection broke: kind 0 when ICE
 * disconnected, kind 1 when the room channel closed.
 */
public final class CallStateRunnable implements Runnable {
    public final VideoChatViewHelper helper;
    public final int kind;

    public CallStateRunnable(VideoChatViewHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Must run on the UI thread. Any kind other than 0 is handled as a closed room channel.
        if (kind == 0) {
            VideoChatViewHelper.sendIceDisconnectedEvent(helper);
        } else {
            VideoChatViewHelper.markCallEnded(helper);
        }
    }
}
