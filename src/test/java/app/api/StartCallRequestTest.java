/*
 * Robolectric test that starting a call answers code 0 and leaves both the user's points and
 * RemoteConfig.savedVersion at 92.
 */
package app.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.RemoteConfig;
import app.request.StandIn;

@RunWith(RobolectricTestRunner.class)
public class StartCallRequestTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void startCallTakesPointsAndSavesBalance() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final int[] code = {-1};
        // The callback counts this down; the await below gives it 10 seconds.
        final CountDownLatch done = new CountDownLatch(1);
        StartCallRequest.startCall(context, "room1", true, true, null, (c, info) -> {
            code[0] = c;
            done.countDown();
        });
        done.await(10, TimeUnit.SECONDS);
        assertEquals(0, code[0]);
        // The balance held by the StandIn rule and the value RemoteConfig saved must both read 92.
        assertEquals(92, standIn.user("sayhi_1001").points);
        assertEquals(92, RemoteConfig.savedVersion);
    }
}
