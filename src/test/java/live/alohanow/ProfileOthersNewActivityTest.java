/*
 * Drives ProfileOthersNewActivity under Robolectric against a StandInServer, whose address reaches
 * the code through the moxi.server system property. setUp starts the server and sets the static
 * session key, cipher key and cache directory. It also empties the buddy cache and the BuddyNotes
 * table, so each test loads the profile from the server again; tearDown stops the server and
 * clears the property. open builds the screen for user sayhi_1002 with a state extra and waits
 * until the likes count shows. The tests then check both the views and the server's Store user
 * objects, which change as the screen's requests arrive.
 */
package live.alohanow;

import static live.alohanow.MatchFlipActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.renlevik.plugin.moxi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.common.RemoteConfig;
import app.request.ConnectionState;
import app.request.ServerConfig;
import standin.StandInServer;
import standin.Store;

/** Another user's profile: loaded from the stand-in server, liked, unblocked and reported. */
@RunWith(RobolectricTestRunner.class)
public class ProfileOthersNewActivityTest {
    private StandInServer server;
    private Application context;
    private Store.User me;
    private Store.User ben;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Set only after start(), because base() gives the running server's address.
        System.setProperty("moxi.server", server.base());
        context = RuntimeEnvironment.getApplication();
        ConnectionState.sessionKey = "S1001TEST";
        ServerConfig.rc4Key = "K1001RC4";
        RemoteConfig.cacheDir = context.getCacheDir().getPath() + "/";
        me = server.store.users.get("sayhi_1001");
        ben = server.store.users.get("sayhi_1002");
        // The static cache and the BuddyNotes rows outlive each test in this process, so clearing
        // them keeps one test's loaded profile out of the next.
        ui.ChatCache.buddyCache.clear();
        context.getContentResolver().delete(app.db.BuddyNotes.CONTENT_URI, null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("moxi.server");
    }

    /**
     * The state goes in extra chrl.dt8; the tests use 0 for a plain profile and 5 for a blocked
     * user. Waiting for tv_likes to have text is how open knows the asynchronous load has
     * finished.
     */
    private ProfileOthersNewActivity open(int state) {
        Intent intent = new Intent(context, ProfileOthersNewActivity.class).putExtra("chrl.dt", ben.id).putExtra("chrl.dt8", state);
        ProfileOthersNewActivity screen = Robolectric.buildActivity(ProfileOthersNewActivity.class, intent).setup().get();
        await("the profile", () -> ((TextView) screen.findViewById(R.id.tv_likes)).getText().length() > 0);
        return screen;
    }

    @Test
    public void profileLoadsAndALikeIsCountedOnce() {
        // One liker is added before opening, so the count starts at "1" and a like by sayhi_1001
        // must turn it into "2".
        ben.likedBy.add("sayhi_1005");
        ProfileOthersNewActivity screen = open(0);
        assertEquals("B**", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_likes)).getText().toString());
        await("the photo", () -> ((android.widget.ImageView) screen.findViewById(R.id.iv_avatar)).getDrawable() != null);
        // Ben's three hobbies, as tags
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.list_hobby_tag)).getAdapter().getItemCount());

        screen.findViewById(R.id.bt_like).performClick();
        await("the like", () -> ben.likedBy.contains(me.id));
        await("the count", () -> ((TextView) screen.findViewById(R.id.tv_likes)).getText().toString().equals("2"));
        assertNotNull("the like animation", screen.findViewById(R.id.like_anim_view));
        // The server already holds this like, so a second click is expected to give the
        // already_liked toast.
        screen.findViewById(R.id.bt_like).performClick();
        assertEquals(context.getString(R.string.already_liked), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.bt_start_chat).performClick();
        assertEquals("sayhi://chat/" + ben.id, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void blockedStateUnblocksThroughTheServer() {
        // The block is made on the server first, so the unblock has something to remove; with
        // state 5 the chat button reads ctx_unblock.
        me.blocked.add(ben.id);
        ProfileOthersNewActivity screen = open(5);
        Button chat = screen.findViewById(R.id.bt_start_chat);
        assertEquals(context.getString(R.string.ctx_unblock), chat.getText().toString());
        chat.performClick();
        await("the unblock", () -> chat.getText().toString().equals(context.getString(R.string.start_new)));
        assertFalse(me.blocked.contains(ben.id));
        // After unblocking, the screen sets RESULT_FIRST_USER and returns the unblocked id under
        // the same chrl.dt key it was opened with.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        assertEquals(ben.id, shadowOf(screen).getResultIntent().getStringExtra("chrl.dt"));
    }

    @Test
    public void reportMenuConfirms() {
        ProfileOthersNewActivity screen = open(0);
        // The handler is called directly with a RoboMenuItem, so no menu has to be inflated; the
        // toast is expected at once, with no await.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        assertEquals(context.getString(R.string.abuse_submitted), ShadowToast.getTextOfLatestToast());
    }
}
