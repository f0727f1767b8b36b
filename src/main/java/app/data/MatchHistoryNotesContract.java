/*
 * Holds the content URI used to reach the match-history notes provider table.
 */
package app.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class MatchHistoryNotesContract implements BaseColumns {

	public static final Uri CONTENT_URI =
		Uri.parse("content://live.aha.moxiprovider.MatchHistoryPad/notes");

}
