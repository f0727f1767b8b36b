/*
 * Gives the content URI for buddy notes, with the standard BaseColumns column names.
 */
package app.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class BuddyNotes implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://live.alohanow.moxiprovider.BuddyPad/notes");
}
