/*
 * Dialog button handler that cancels the dialog first and then asks the host helper to end the
 * call.
 */
package live.aha.chat;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final VideoChatViewHelper host;

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
        this.host.endCall();
    }

    DialogCancelListener(VideoChatViewHelper host) {
        this.host = host;
    }
}
