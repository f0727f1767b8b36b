/*
 * Robolectric tests of BuddyDataHelper over the application's ContentResolver. The first test
 * stores a peer with refreshBuddy, reads it back with retrieveBuddy, then refreshes it with a new
 * display name and checks that the other fields survive. The second test inserts a row straight
 * into MatchHistoryContract and checks that hasBuddy sees it and that deleteBuddy with null clears
 * it.
 */
package live.alohanow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.buddy.Buddy;
import app.db.MatchHistoryContract;

/** The users table kept in step with the matched peers, and the history lookup of a peer. */
@RunWith(RobolectricTestRunner.class)
public class BuddyDataHelperTest {
    /**
     * The Robolectric application's resolver, shared by both tests; each test starts from an empty
     * table, since the first lookup must return null.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void peerIsStoredThenUpdatedWhenItsNameChanges() {
        assertNull(BuddyDataHelper.retrieveBuddy(resolver, "sayhi_7"));
        Buddy buddy = new Buddy("sayhi_7", "Kim", 1);
        buddy.imageUrl = "k.jpg";
        buddy.setLastSeen(5L);
        // The first refresh inserts the peer, because nothing was stored under this id before.
        BuddyDataHelper.refreshBuddy(resolver, buddy);
        assertEquals("Kim", BuddyDataHelper.retrieveBuddy(resolver, "sayhi_7").getDisplayName());

        Buddy renamed = new Buddy("sayhi_7", "Kimi", 1);
        renamed.imageUrl = "k.jpg";
        renamed.setLastSeen(5L);
        // The same id with a changed name must update the existing row in place.
        BuddyDataHelper.refreshBuddy(resolver, renamed);
        Buddy stored = BuddyDataHelper.retrieveBuddy(resolver, "sayhi_7");
        assertEquals("Kimi", stored.getDisplayName());
        assertEquals("k.jpg", stored.imageUrl);
        // The gender comes from the constructor's third argument, and the update keeps it.
        assertEquals(1, stored.gender);
    }

    @Test
    public void historyTellsWhetherAPeerWasMet() {
        assertFalse(BuddyDataHelper.hasBuddy(resolver, "sayhi_8"));
        ContentValues row = new ContentValues();
        row.put("hino", "sayhi_8");
        row.put("created", 1L);
        // The row is written straight through the history provider, using only the "hino" and
        // "created" columns.
        resolver.insert(MatchHistoryContract.CONTENT_URI, row);
        assertTrue(BuddyDataHelper.hasBuddy(resolver, "sayhi_8"));
        // A null argument clears the history row as well, since hasBuddy turns false afterwards.
        BuddyDataHelper.deleteBuddy(resolver, null);
        assertFalse(BuddyDataHelper.hasBuddy(resolver, "sayhi_8"));
    }
}
