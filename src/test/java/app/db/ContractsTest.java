/*
 * Inserts a row through each of six content providers, reads it back by the uri insert returns and
 * compares columns as strings, then checks that a query for an unknown hino is empty. Rows use
 * hino 1001–1003 for the app.db contracts and 2001–2003 for the app.data ones, and tearDown
 * deletes them after every test. The last test sends an unknown path and expects
 * IllegalArgumentException.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import app.data.BlockNotesContract;
import app.data.BuddyNotesContract;
import app.data.MatchHistoryNotesContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buddy, block and match-history rows of aloha.db (app.db) and aha.db (app.data), through their providers. */
@RunWith(RobolectricTestRunner.class)
public class ContractsTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** The helpers keep their database open from test to test: the rows written here go again. */
    @After
    public void tearDown() {
        for (Uri uri : new Uri[]{BuddyNotes.CONTENT_URI, BlockNotes.CONTENT_URI, MatchHistoryContract.CONTENT_URI,
                BuddyNotesContract.CONTENT_URI, BlockNotesContract.CONTENT_URI, MatchHistoryNotesContract.CONTENT_URI}) {
            // One clause lists all six hino values and runs on all six uris, so each row goes
            // whichever contract it was written through.
            resolver.delete(uri, "hino IN ('1001', '1002', '1003', '2001', '2002', '2003')", null);
        }
    }

    private void roundTrip(Uri contentUri, ContentValues values, String... columns) {
        // The row id is the hino's String.hashCode, e.g. "1001" gives 1507424, and the uri that
        // insert returns must end with that id.
        values.put("_id", values.getAsString("hino").hashCode());
        Uri row = resolver.insert(contentUri, values);
        assertNotNull(row);
        assertEquals(values.getAsString("hino").hashCode(), ContentUris.parseId(row));
        try (Cursor c = resolver.query(row, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // With no columns named, every key put into the values is compared; getAsString turns
            // numbers such as gender 1 into "1" to match the cursor's text.
            for (String key : columns.length > 0 ? columns : values.keySet().toArray(new String[0])) {
                assertEquals(key, values.getAsString(key), c.getString(c.getColumnIndexOrThrow(key)));
            }
        }
        // A query for hino "nobody" must come back with zero rows.
        try (Cursor c = resolver.query(contentUri, new String[]{"_id"}, "hino = ?", new String[]{"nobody"}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    private static ContentValues buddy(String hino) {
        ContentValues v = new ContentValues();
        v.put("hino", hino);
        v.put("name", "Alice");
        v.put("gender", 1);
        v.put("img", "moca-icon_a1.jpg");
        v.put("ls", 1700000000000L);
        v.put("c", "DE");
        v.put("status", "de");
        return v;
    }

    private static ContentValues match(String hino) {
        ContentValues v = new ContentValues();
        v.put("hino", hino);
        v.put("name", "Bob");
        v.put("img", "moca-icon_b2.jpg");
        v.put("gender", 0);
        v.put("created", 1700000000001L);
        v.put("dur", 42);
        v.put("type", 0);
        return v;
    }

    private static ContentValues block(String hino) {
        ContentValues v = new ContentValues();
        v.put("hino", hino);
        v.put("name", "Carl");
        v.put("img", "moca-icon_c3.jpg");
        return v;
    }

    @Test
    public void rowsAreWrittenAndReadBackThroughEachContract() {
        roundTrip(BuddyNotes.CONTENT_URI, buddy("1001"));
        // aloha's block list shows only the row id (the buddy's hash) to readers
        roundTrip(BlockNotes.CONTENT_URI, block("1002"), "_id");
        roundTrip(MatchHistoryContract.CONTENT_URI, match("1003"));
        roundTrip(BuddyNotesContract.CONTENT_URI, buddy("2001"));
        roundTrip(BlockNotesContract.CONTENT_URI, block("2002"));
        roundTrip(MatchHistoryNotesContract.CONTENT_URI, match("2003"));
        // the two apps keep separate databases
        try (Cursor c = resolver.query(BuddyNotes.CONTENT_URI, null, "hino = ?", new String[]{"2001"}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void anUnknownPathIsRefused() {
        try {
            // fail() is reached only if the query accepts "x/y" without throwing.
            resolver.query(Uri.withAppendedPath(BuddyNotes.CONTENT_URI, "x/y"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
