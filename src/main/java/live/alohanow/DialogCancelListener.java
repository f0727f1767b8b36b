/*
 * Dialog button handler that cancels the dialog and then hangs up through the VideoChatViewHelper,
 * whichever button was pressed.
 */
package live.alohanow;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final VideoChatViewHelper host;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.host.hangUp();
    }

    DialogCancelListener(VideoChatViewHelper host) {
        super();
        this.host = host;
    }
}
