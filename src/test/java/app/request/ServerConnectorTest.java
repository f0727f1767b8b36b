/*
 * Tests that a match request sent through ServerConnector.submit reaches the StandInServer and
 * answers with code 0. The reply carries the matched user under "u" and that user's room under
 * "d". The callback stores code and info in an array and releases a latch, since the reply comes
 * back on another thread.
 */
package app.request;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectorTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void matchCallPairsWithUserThatFitsFilters() throws Exception {
        // Built without setup(): the activity only serves as a Context.
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        final Object[] reply = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        ServerConnector.submit(activity, 1, 0, app.common.AppPreferences.getRegion(activity), false, false, (code, info) -> {
            reply[0] = code;
            reply[1] = info;
            done.countDown();
        });
        // The result of await isn't checked; on timeout reply[0] stays null and the assertion
        // below fails instead.
        done.await(10, TimeUnit.SECONDS);
        assertEquals(0, reply[0]);
        final JSONObject match = (JSONObject) reply[1];
        assertEquals("sayhi_1002", match.getJSONObject("u").getString("h"));
        assertEquals(standIn.user("sayhi_1002").room, match.getString("d"));
    }
}
