/*
 * Robolectric tests of ProfileOthersNewActivity against a local StandInServer. Each test builds
 * the activity for one user from the store and waits for the profile to load. It then clicks a
 * button or menu item and checks the server's record, the started intent or the activity's result.
 * setUp sets the session and key statics and clears the static bitmap cache and the buddy rows, so
 * no profile is served from an earlier test. tearDown stops the server.
 */
package live.aha.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.renlevik.plugin.moxi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.RemoteConfig;
import app.data.BuddyNotesContract;
import app.request.ConnectionState;
import app.request.ServerConfig;
import standin.StandInServer;
import standin.Store;

/** Another user's profile, loaded from the stand-in server: like, the chat link and unblock. */
@RunWith(RobolectricTestRunner.class)
public class ProfileOthersNewActivityTest {
    private StandInServer server;
    private Application app;
    private Store.User me;
    private Store.User ben;

    @Before
    public void setUp() {
        server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
        app = RuntimeEnvironment.getApplication();
        ConnectionState.sessionKey = "S1001TEST";
        ServerConfig.rc4Key = "K1001RC4";
        RemoteConfig.cacheDir = app.getCacheDir().getPath();
        me = server.store.users.get("sayhi_1001");
        ben = server.store.users.get("sayhi_1002");
        // Earlier tests' users stay in a static cache and in aha.db (a singleton helper): start without them.
        TrackingInstant.bitmapCache.clear();
        app.getContentResolver().delete(BuddyNotesContract.CONTENT_URI, null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("moxi.server");
    }

    /** Each test opens another user: a profile once loaded is kept in the app's database. */
    private ProfileOthersNewActivity open(Store.User user, int chatState) {
        // chrl.dt carries the user's id and chrl.dt8 the chat state: 0 in most tests, 5 in the
        // unblock test.
        Intent intent = new Intent().putExtra("chrl.dt", user.id).putExtra("chrl.dt8", chatState);
        ProfileOthersNewActivity activity = Robolectric.buildActivity(ProfileOthersNewActivity.class, intent).setup().get();
        // The title is filled once the profile has loaded. Polling reuses AhaCallTest.await.
        AhaCallTest.await("the profile", () -> ((TextView) activity.findViewById(R.id.tv_title)).getText().length() > 0);
        return activity;
    }

    @Test
    public void loadsTheProfileAndLikesOnce() {
        Store.User dana = server.store.users.get("sayhi_1004");
        ProfileOthersNewActivity activity = open(dana, 0);
        activity.findViewById(R.id.bt_like).performClick();
        AhaCallTest.await("the like", () -> dana.likedBy.contains(me.id));
        // The count reads 1 because this user had no likes before the click.
        AhaCallTest.await("the like count", () -> "1".equals(((TextView) activity.findViewById(R.id.tv_likes)).getText().toString()));
    }

    @Test
    public void startChatOpensTheChatLink() {
        Store.User chen = server.store.users.get("sayhi_1003");
        ProfileOthersNewActivity activity = open(chen, 0);
        activity.findViewById(R.id.bt_start_chat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        // The started intent's data is the chat link ending with the user's id.
        assertEquals("sayhi://chat/" + chen.id, chat.getDataString());
    }

    @Test
    public void withoutTheChatAppOrAStoreTheInstallHintCloses() {
        ProfileOthersNewActivity activity = open(server.store.users.get("sayhi_1003"), 0);
        // With activity checking on, an intent that no activity can handle is not started, so the
        // install hint appears. Checking is turned off again before the last assertion.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.bt_start_chat).performClick();
        android.app.Dialog hint = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.btn_positive).performClick();
        shadowOf(app).checkActivities(false);
        // Confirming the hint closes it even though nothing could be opened.
        assertEquals(false, hint.isShowing());
    }

    @Test
    public void unblockClearsTheBlockAndOffersAChat() {
        // The server marks the user blocked before the profile opens with chat state 5.
        me.blocked.add(ben.id);
        ProfileOthersNewActivity activity = open(ben, 5);
        activity.findViewById(R.id.bt_start_chat).performClick();
        AhaCallTest.await("the unblock", () -> !me.blocked.contains(ben.id));
        // The caller receives result code 1 with chrl.dt set to the unblocked user's id.
        AhaCallTest.await("the result", () -> shadowOf(activity).getResultCode() == 1);
        assertEquals(ben.id, shadowOf(activity).getResultIntent().getStringExtra("chrl.dt"));
    }

    @Test
    public void reportMenuOpensTheReportDialog() {
        Store.User emre = server.store.users.get("sayhi_1005");
        ProfileOthersNewActivity activity = open(emre, 0);
        // The menu item is built with RoboMenuItem, so no menu has to be inflated.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_report));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.et)).setText("spam");
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        AhaCallTest.await("the report dialog to close", () -> !dialog.isShowing());
        assertEquals(activity.getString(R.string.abuse_submitted), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the typed text goes with the report, which makes it a report with words (gt 2)
        AhaCallTest.await("the report", () -> !emre.reports.isEmpty());
        // The stored report is the failure message if the pattern does not match. The pattern
        // requires 2 as the second colon-separated field and the typed text at the end.
        assertTrue(emre.reports.get(0), emre.reports.get(0).matches("[^:]*:2:.*:spam"));
    }
}
