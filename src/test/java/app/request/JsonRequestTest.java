/*
 * Tests request execution through the StandIn rule. A valid call returns 0 with the user's room in
 * "d", and no session key returns 103 before anything is sent. An unreachable server returns
 * 19235.
 */
package app.request;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void callSessionRequestGetsRoom() throws Exception {
        final JsonRequest request = new ServerRequest("sayhi_1002", "1", "v");
        // execute runs synchronously and returns the code; the parsed reply is in response.
        assertEquals(0, request.execute());
        assertEquals(standIn.user("sayhi_1002").room, request.response.getString("d"));
    }

    @Test
    public void withoutSessionNothingIsSent() {
        ConnectionState.sessionKey = null;
        final int[] code = {0};
        PointsRequest.requestPoints(RuntimeEnvironment.getApplication(), null, "room_points", (c, info) -> code[0] = c);
        assertEquals(103, code[0]);
        assertEquals(103, new ServerRequest("sayhi_1002", "1", "v").execute());
        // served counts requests the server handled; zero shows both calls stopped before reaching
        // the network.
        assertEquals(0, standIn.server.store.served);
    }

    @Test
    public void unreachableServerGivesNoNetwork() {
        // Nothing listens on port 1 of loopback, so the connection fails; the rule clears the
        // property afterwards.
        System.setProperty("moxi.server", "http://127.0.0.1:1");
        assertEquals(19235, new ServerRequest("sayhi_1002", "1", "v").execute());
    }
}
