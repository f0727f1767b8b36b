/*
 * Runnable that calls the chat view's static helper on the report receiver's chat view.
 */
package live.aha.chat;

final class OuterRefreshTask implements Runnable {
    final ReportReceiver outer;

    @Override
    public final void run() {
        MatchFlipChatView.access$2100(this.outer.chatView);
    }

    OuterRefreshTask(ReportReceiver outer) {
        this.outer = outer;
    }
}
