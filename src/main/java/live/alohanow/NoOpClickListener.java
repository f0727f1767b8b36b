/*
 * Dialog click handler that does nothing, used for the abuse report's cancel button.
 */
package live.alohanow;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
