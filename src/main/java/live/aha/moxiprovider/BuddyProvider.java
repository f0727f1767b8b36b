/*
 * Configures NotesProvider with the BuddyPad authority, the users table, BuddyNotesContract's URI
 * and a default order of name ASC.
 */
package live.aha.moxiprovider;

import app.data.BuddyNotesContract;

/** content://live.aha.moxiprovider.BuddyPad/notes: the matched buddies' profiles. */
public final class BuddyProvider extends NotesProvider {
	public static final String TABLE_NAME = "users";

	public BuddyProvider() {
		super("live.aha.moxiprovider.BuddyPad", TABLE_NAME, BuddyNotesContract.CONTENT_URI, "name ASC");
	}
}
