/*
 * Exercises the three content providers behind BuddyNotes, MatchHistoryContract and BlockNotes
 * through the application's ContentResolver, so their URIs must resolve through the manifest.
 * setUp first empties all three tables, because the database survives between tests. Each test
 * then inserts rows and checks the returned URIs, the counts, the row order and the MIME type.
 */
package live.alohanow.moxiprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.BlockNotes;
import app.db.BuddyNotes;
import app.db.MatchHistoryContract;

/** The three aloha.db providers, reached through the manifest under the contracts' URIs. */
@RunWith(RobolectricTestRunner.class)
public class AlohaProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** aloha.db's helper is a singleton that keeps its database for the whole run: start from empty tables. */
    @Before
    public void setUp() {
        for (Uri table : new Uri[]{BuddyNotes.CONTENT_URI, MatchHistoryContract.CONTENT_URI, BlockNotes.CONTENT_URI}) {
            resolver.delete(table, null, null);
        }
    }

    @Test
    public void usersRowIsInsertedUpdatedAndDeletedById() {
        ContentValues values = new ContentValues();
        // An explicit _id makes the returned URI predictable: insert answers with the id appended
        // to the contract's URI, here ending in /42.
        values.put("_id", 42);
        values.put("hino", "u42");
        values.put("name", "Ann");
        Uri row = resolver.insert(BuddyNotes.CONTENT_URI, values);
        assertEquals(ContentUris.withAppendedId(BuddyNotes.CONTENT_URI, 42), row);

        values.put("name", "Anna");
        // An update by row URI with no selection touches only that row, so the count is 1.
        assertEquals(1, resolver.update(row, values, null, null));
        try (Cursor c = resolver.query(BuddyNotes.CONTENT_URI, new String[]{"hino", "name"}, "hino=?", new String[]{"u42"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Anna", c.getString(1));
        }
        assertEquals(1, resolver.delete(row, null, null));
        // getType is asked after the delete, so the item MIME type comes from the URI pattern
        // alone, not from the row still existing.
        assertEquals("vnd.android.cursor.item/vnd.google.buddy", resolver.getType(row));
    }

    @Test
    public void matchHistoryComesNewestFirst() {
        // Rows are inserted out of order (1000, 3000, 2000). A query with a null sort order that
        // returns h3000 first therefore shows that the provider sorts by created, newest first.
        for (long created : new long[]{1000L, 3000L, 2000L}) {
            ContentValues values = new ContentValues();
            values.put("hino", "h" + created);
            values.put("created", created);
            resolver.insert(MatchHistoryContract.CONTENT_URI, values);
        }
        try (Cursor c = resolver.query(MatchHistoryContract.CONTENT_URI, new String[]{"hino"}, null, null, null)) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals("h3000", c.getString(0));
        }
        // Deleting the table URI with no selection removes all three rows and reports 3.
        assertEquals(3, resolver.delete(MatchHistoryContract.CONTENT_URI, null, null));
    }

    @Test
    public void blockRowsAreCountedAndRemoved() {
        ContentValues values = new ContentValues();
        values.put("hino", "b1");
        Uri row = resolver.insert(BlockNotes.CONTENT_URI, values);
        try (Cursor c = resolver.query(BlockNotes.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        assertEquals(1, resolver.delete(row, null, null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownPathIsRefused() {
        // The path other matches no table, so query must throw IllegalArgumentException rather
        // than return an empty cursor.
        resolver.query(Uri.parse("content://live.alohanow.moxiprovider.BuddyPad/other"), null, null, null, null);
    }
}
