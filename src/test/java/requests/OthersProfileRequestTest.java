/*
 * Checks that a like made by another user shows up when that user's profile is fetched. Acting as
 * sayhi_1002, LikeUserRequest likes sayhi_1001; the keys are then switched back, and
 * OthersProfileRequest.fetchOthersProfile reports the profile through a callback. The StandIn rule
 * supplies the server, and a latch limits the wait to 10 seconds. The session and cipher keys are
 * static, so they are swapped by hand around the like.
 */
package requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.buddy.BuddyProfile;
import app.request.StandIn;

@RunWith(RobolectricTestRunner.class)
public class OthersProfileRequestTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void likeShowsInProfileAsHaveMe() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // sayhi_1002 likes the test user, through the app's own like request.
        app.request.ConnectionState.sessionKey = "S1002TEST";
        app.request.ServerConfig.rc4Key = "K1002RC4";
        // execute returns the result code directly; 0 means success.
        assertEquals(0, new LikeUserRequest(context, "sayhi_1001", false).execute());
        app.request.ConnectionState.sessionKey = "S1001TEST";
        app.request.ServerConfig.rc4Key = "K1001RC4";

        final Object[] reply = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        OthersProfileRequest.fetchOthersProfile(context, "sayhi_1002", (code, info) -> {
            reply[0] = code;
            reply[1] = info;
            done.countDown();
        });
        done.await(10, TimeUnit.SECONDS);
        assertEquals(0, reply[0]);
        assertEquals("sayhi_1002", ((BuddyProfile) reply[1]).getBuddy().buddyId);
        // The fetch must also record the liker's id under haveME in the rxs preferences.
        assertTrue(context.getSharedPreferences("rxs", 0).getString("haveME", "").contains("sayhi_1002"));
        // The caches and the database outlive the test: leave them as other tests expect them.
        ui.ChatCache.buddyCache.remove("sayhi_1002");
        app.core.BitmapCache.pendingKeys.remove("sayhi_1002");
        context.getContentResolver().delete(app.db.BuddyNotes.CONTENT_URI, "hino=?", new String[]{"sayhi_1002"});
    }
}
