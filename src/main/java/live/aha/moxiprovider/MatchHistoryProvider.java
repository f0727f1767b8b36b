/*
 * Configures NotesProvider with the MatchHistoryPad authority, the history table and
 * MatchHistoryNotesContract's URI; the default order, created DESC, gives the newest-first
 * listing.
 */
package live.aha.moxiprovider;

import app.data.MatchHistoryNotesContract;

/** content://live.aha.moxiprovider.MatchHistoryPad/notes: one row per ended match, newest first. */
public final class MatchHistoryProvider extends NotesProvider {
	public static final String TABLE_NAME = "history";

	public MatchHistoryProvider() {
		super("live.aha.moxiprovider.MatchHistoryPad", TABLE_NAME, MatchHistoryNotesContract.CONTENT_URI, "created DESC");
	}
}
