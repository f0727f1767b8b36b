/*
 * ReportOwner that lets the ReportSubmitter reach back to its chat view and activity.
 */
package live.aha.chat;

final class ReportReceiver implements MatchFlipChatView.ReportSubmitter.ReportOwner {
    final MatchFlipChatView chatView;

    ReportReceiver(MatchFlipChatView p) {
        this.chatView = p;
    }
}
