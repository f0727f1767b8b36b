/*
 * Holds the content URI used to reach the blocked-user notes provider.
 */
package app.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class BlockNotesContract implements BaseColumns {

	public static final Uri CONTENT_URI =
		Uri.parse("content://live.aha.moxiprovider.BlockPad/notes");

}
