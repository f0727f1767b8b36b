/*
 * Configures NotesProvider with the BlockPad authority, the blocks table, BlockNotesContract's URI
 * and a default order of name ASC.
 */
package live.aha.moxiprovider;

import app.data.BlockNotesContract;

/** content://live.aha.moxiprovider.BlockPad/notes: the blocked users. */
public final class BlockProvider extends NotesProvider {
	public static final String TABLE_NAME = "blocks";

	public BlockProvider() {
		super("live.aha.moxiprovider.BlockPad", TABLE_NAME, BlockNotesContract.CONTENT_URI, "name ASC");
	}
}
