/*
 * Robolectric tests of RecoverRequest and of hearts coming back over time, read against the
 * StandIn rule's record for sayhi_1001.
 */
package api;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.request.StandIn;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class RecoverRequestTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Slot 0 takes the code and slot 1 the info; each callback overwrites them.
     */
    private final Object[] reply = new Object[2];

    private void recover() {
        RecoverRequest.execute(RuntimeEnvironment.getApplication(), (code, info) -> {
            reply[0] = code;
            reply[1] = info;
        });
    }

    @Test
    public void recoverBuysHeartsWithPoints() throws Exception {
        recover();
        assertEquals(0, reply[0]);
        // Info is a JSONObject whose "hp" reads 5 after recovery, and the points read 0.
        assertEquals(5, ((JSONObject) reply[1]).getInt("hp"));
        assertEquals(0, standIn.user("sayhi_1001").points);
    }

    @Test
    public void aHeartComesBackAfterItsTime() {
        final Store.User me = standIn.user("sayhi_1001");
        me.hearts = 0;
        StartCallRequest.execute(RuntimeEnvironment.getApplication(), "room1", false, false, null, true, false, (code, info) -> reply[0] = code);
        assertEquals(120, reply[0]);
        // Moving heartsSince back 30 minutes (1,800,000 ms) turns the same call's code 120 into 0.
        me.heartsSince -= 30 * 60 * 1000;
        StartCallRequest.execute(RuntimeEnvironment.getApplication(), "room1", false, false, null, true, false, (code, info) -> reply[0] = code);
        assertEquals(0, reply[0]);
    }

    @Test
    public void recoverWithoutPointsKeepsHearts() {
        // Points set to 99 make the recovery answer 120 instead of 0.
        standIn.user("sayhi_1001").points = 99;
        recover();
        assertEquals(120, reply[0]);
    }
}
