/*
 * Robolectric test that loading filters of type 3 answers code 0 with a list of two entries.
 */
package app.api;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.request.StandIn;

@RunWith(RobolectricTestRunner.class)
public class GetFilterRequestTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void serverTypeLoadsCatalogue() throws Exception {
        final Object[] reply = new Object[2];
        // The test waits on this latch, for up to 10 seconds, for the callback before asserting.
        final CountDownLatch done = new CountDownLatch(1);
        GetFilterRequest.getFilters(RuntimeEnvironment.getApplication(), 3, (code, info) -> {
            reply[0] = code;
            reply[1] = info;
            done.countDown();
        });
        done.await(10, TimeUnit.SECONDS);
        assertEquals(0, reply[0]);
        // Info is read as a List, and only its size is checked.
        assertEquals(2, ((List<?>) reply[1]).size());
    }
}
