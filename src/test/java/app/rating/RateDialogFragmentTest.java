/*
 * Tests the rating dialog from display to server. It shows the rated name and a label for the star
 * count. On commit it sends title, description, stars and call session to the StandInServer, then
 * hands the saved item to the callback. setUp puts the server base in a system property and the
 * session key, RC4 key and session id in static fields, all before the dialog is built. The
 * callback stores its info in item and releases reported, so a test can wait for the report and
 * then inspect it.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renlevik.plugin.moxi.R;
import com.renlevik.plugin.moxi.RateListActivity;

import app.common.RemoteConfig;
import app.request.ConnectionState;
import app.request.ServerConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RateDialogFragmentTest {
    private StandInServer server;
    private AppCompatActivity activity;
    /**
     * One count: the first report releases the waiting test.
     */
    private final CountDownLatch reported = new CountDownLatch(1);
    /**
     * An array so the lambda can hand the reported info back to the test.
     */
    private final Object[] item = new Object[1];

    @Before
    public void setUp() {
        server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
        // The rating goes out under this session key, which the server accepts; the refused test
        // swaps it for one it doesn't know.
        ConnectionState.sessionKey = "S1001TEST";
        ServerConfig.rc4Key = "K1001RC4";
        // This id must come back both in the reported item and in the stored "n" field.
        RemoteConfig.sessionId = "call-7";
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("moxi.server");
    }

    private Dialog show(int rate) {
        // Arguments are the shown name, the starting star count and the callback.
        RateDialogFragment fragment = RateDialogFragment.newInstance("Ana", rate, (code, info) -> {
            item[0] = info;
            reported.countDown();
        });
        fragment.show(activity.getSupportFragmentManager(), "rate");
        // Runs pending main-thread work so the fragment's dialog exists and is showing before
        // getDialog is called.
        ShadowLooper.idleMainLooper();
        return fragment.getDialog();
    }

    /**
     * Fills both fields and commits; the dialog must close on commit even when the server later
     * refuses, since the refused test uses this too.
     */
    private void submit(Dialog dialog) {
        ((EditText) dialog.findViewById(R.id.et_rate_title)).setText("Nice chat");
        ((EditText) dialog.findViewById(R.id.et_rate_desc)).setText("friendly & fun");
        dialog.findViewById(R.id.btn_commit).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void submittedRatingReachesTheServer() throws Exception {
        Dialog dialog = show(4);
        assertTrue(dialog.isShowing());
        assertEquals("Ana", ((TextView) dialog.findViewById(R.id.tv_head_title)).getText().toString());
        TextView label = dialog.findViewById(R.id.tv_rate_text);
        // Four starting stars give the label "Good".
        assertEquals("Good", label.getText().toString());
        RatingBar bar = dialog.findViewById(R.id.ratingbar);
        bar.setRating(0f);
        // The listener is called directly with fromUser true, as a touch would call it, so the
        // label follows the new rating.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 0f, true);
        assertEquals("Very bad", label.getText().toString());
        // Five stars are what the commit below sends.
        bar.setRating(5f);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5f, true);
        submit(dialog);

        assertTrue(reported.await(10, TimeUnit.SECONDS));
        RateListActivity.RateItem rated = (RateListActivity.RateItem) item[0];
        assertEquals(5, rated.rating);
        assertEquals("Nice chat", rated.title);
        assertEquals("call-7", rated.sessionId);
        JSONObject stored;
        // The server thread writes the store, so it is read under the store's own lock.
        synchronized (server.store) {
            stored = server.store.ratings.get(0);
        }
        // "h" is the user the server ties to session key S1001TEST, not anything typed in the
        // dialog.
        assertEquals("sayhi_1001", stored.getString("h"));
        // The stars arrive as the string "5".
        assertEquals("5", stored.getString("c"));
        assertEquals("friendly & fun", stored.getString("d"));
        assertEquals("call-7", stored.getString("n"));
    }

    @Test
    public void aRefusedRatingIsNotReported() throws Exception {
        ConnectionState.sessionKey = "NOSUCHSESSION";
        submit(show(3));
        // Three seconds with no report counts as not reported.
        assertFalse(reported.await(3, TimeUnit.SECONDS));
        assertNull(item[0]);
        synchronized (server.store) {
            assertTrue(server.store.ratings.isEmpty());
        }
    }
}
