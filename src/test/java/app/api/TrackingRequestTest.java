/*
 * Checks that requesting tracking of a user prepared by the StandIn rule reports code 0 with that
 * user's BuddyProfile, puts the id in TrackingInstant.bitmapCache and adds it to the "haveME"
 * preference string, then removes those traces.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.BitmapCache;
import app.data.BuddyNotesContract;
import app.model.BuddyProfile;
import app.request.StandIn;
import live.aha.chat.TrackingInstant;

@RunWith(RobolectricTestRunner.class)
public class TrackingRequestTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void profileOfUserWhoLikesMeIsCachedAsHaveMe() {
        // Adds sayhi_1003 to the likedBy set of sayhi_1001 before the request is made.
        standIn.user("sayhi_1001").likedBy.add("sayhi_1003");
        final Context context = RuntimeEnvironment.getApplication();
        // A lambda cannot assign the test's locals, so the callback fills this array; the asserts
        // right after the call need the reply to arrive before requestTracking returns.
        final Object[] reply = new Object[2];
        TrackingRequest.requestTracking(context, "sayhi_1003", (code, info) -> {
            reply[0] = code;
            reply[1] = info;
        });
        assertEquals(0, reply[0]);
        assertEquals("Chen", ((BuddyProfile) reply[1]).getBuddy().getName());
        assertTrue(TrackingInstant.bitmapCache.containsKey("sayhi_1003"));
        assertTrue(context.getSharedPreferences("rxs", 0).getString("haveME", "").contains("sayhi_1003"));
        // The caches and the database outlive the test: leave them as other tests expect them.
        TrackingInstant.bitmapCache.remove("sayhi_1003");
        BitmapCache.pendingKeys.remove("sayhi_1003");
        context.getContentResolver().delete(BuddyNotesContract.CONTENT_URI, "hino=?", new String[]{"sayhi_1003"});
    }
}
