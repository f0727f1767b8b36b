/*
 * Update listener that shows a long toast when the update fails. Whether or not it fails, it then
 * queues the chat view's static helper on the outer receiver's chat view to run on the UI thread.
 */
package live.aha.chat;

import app.recycler.ui.UpdateListener;
import app.filters.AppUtils;

final class ErrorReportCallback implements UpdateListener {
    final ReportReceiver outer;

    @Override
    public final void onUpdate(int errorCode, Object data) {
        // Any nonzero code counts as a failure. For example, code 3 shows the text "ERROR:3".
        if (errorCode != 0) {
            StringBuilder message = new StringBuilder();
            message.append("ERROR:");
            message.append(errorCode);
            AppUtils.showLongToastSafe(outer.chatView.activity, message.toString());
        }

        outer.chatView.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                MatchFlipChatView.access$2100(ErrorReportCallback.this.outer.chatView);
            }
        });
    }

    ErrorReportCallback(ReportReceiver outer) {
        this.outer = outer;
    }
}
