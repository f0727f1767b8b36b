package live.brainbattle;

import android.content.DialogInterface;

/**
 * Click listener that does nothing; the dialog closes on its own.
 */
final class DismissClickListener
implements DialogInterface.OnClickListener {

	/**
	 * Nothing to do; the dialog closes itself after a click.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
