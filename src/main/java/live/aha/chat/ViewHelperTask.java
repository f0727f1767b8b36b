package live.aha.chat;

/**
 * Ends the call on the UI thread when the callee's connection to the peer is lost.
 */
final class ViewHelperTask implements Runnable {
    final VideoChatViewHelper helper;
    final int kind;

    ViewHelperTask(VideoChatViewHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Hands the helper to the static closeCall on the thread running this task.
        VideoChatViewHelper.closeCall(helper);
    }
}
