/*
 * Robolectric test that ending a call with match data gets back, under "d", the room the StandIn
 * rule keeps for the user.
 */
package app.api;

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

import app.request.StandIn;

@RunWith(RobolectricTestRunner.class)
public class EndCallRequestTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void endCallWithMatchDataAsksForNextRoom() throws Exception {
        // get() without create() gives an Activity that has not run its lifecycle.
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        final Object[] reply = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        EndCallRequest.startEndCall(activity, "room9", 30, true, false, (code, info) -> {
            reply[0] = code;
            reply[1] = info;
            done.countDown();
        });
        // If the callback doesn't arrive within 10 seconds, the wait just ends and the asserts see
        // reply still null.
        done.await(10, TimeUnit.SECONDS);
        assertEquals(0, reply[0]);
        assertEquals(standIn.user("sayhi_1001").room, ((JSONObject) reply[1]).getString("d"));
    }
}
