/*
 * Holds the content URI used to reach the buddy-list notes provider.
 */
package app.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class BuddyNotesContract implements BaseColumns {
	public static final Uri CONTENT_URI =
		Uri.parse("content://live.aha.moxiprovider.BuddyPad/notes");
}
