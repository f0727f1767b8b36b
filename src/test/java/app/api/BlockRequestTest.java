/*
 * Robolectric test that BlockRequest adds and then removes a blocked id in the StandIn rule's user
 * record.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.request.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BlockRequestTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void blockThenUnblock() {
        final Context context = RuntimeEnvironment.getApplication();
        // execute returns its code directly, with no callback; true blocks sayhi_1002, and the
        // same call with false undoes it.
        assertEquals(0, new BlockRequest(context, "sayhi_1002", true).execute());
        assertTrue(standIn.user("sayhi_1001").blocked.contains("sayhi_1002"));
        assertEquals(0, new BlockRequest(context, "sayhi_1002", false).execute());
        assertFalse(standIn.user("sayhi_1001").blocked.contains("sayhi_1002"));
    }
}
