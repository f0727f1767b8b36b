package live.aha.chat;

final class OuterRefreshTask implements Runnable {
    final MatchFlipChatView.ReportReceiver outer;

    @Override
    public final void run() {
        // Hides the buddy button on the owning chat view.
        MatchFlipChatView.hideBuddyButton(this.outer.chatView);
    }

    OuterRefreshTask(MatchFlipChatView.ReportReceiver outer) {
        this.outer = outer;
    }
}
