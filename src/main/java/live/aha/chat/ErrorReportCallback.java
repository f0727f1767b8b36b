package live.aha.chat;

import app.recycler.ui.UpdateListener;
import util.AppUtil;

final class ErrorReportCallback implements UpdateListener {
    final MatchFlipChatView.ReportReceiver outer;

    @Override
    public final void onUpdate(int errorCode, Object data) {
        // Nonzero codes show as "ERROR:" and the code, e.g. "ERROR:3".
        if (errorCode != 0) {
            StringBuilder message = new StringBuilder();
            message.append("ERROR:");
            message.append(errorCode);
            AppUtil.showError(outer.chatView.activity, message.toString());
        }

        // The button is hidden on success and failure alike, on the UI thread.
        outer.chatView.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                MatchFlipChatView.hideBuddyButton(ErrorReportCallback.this.outer.chatView);
            }
        });
    }

    ErrorReportCallback(MatchFlipChatView.ReportReceiver outer) {
        this.outer = outer;
    }
}
