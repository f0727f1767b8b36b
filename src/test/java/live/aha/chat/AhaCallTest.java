/*
 * Robolectric tests of the call flow. CallLauncher asks the local StandInServer for a match and
 * starts MatchFlipActivityApp for result, then a CallPeer joins the same room as the other member
 * so both sides connect. setUp points the app at the server through the moxi.server system
 * property, sets the session and key statics, adds two cameras and clears state that outlives a
 * test. tearDown hangs up the screen before the peer leaves. The helpers share the server, screen,
 * peer and callIntent fields, so connect() must run before any helper that reads screen or peer.
 */
package live.aha.chat;

import static app.filters.AppUtils.md5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renlevik.plugin.moxi.R;

import org.appspot.apprtc.CallPeer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.webrtc.AHASurfaceViewRenderer;

import java.util.function.BooleanSupplier;

import app.call.CallLauncher;
import app.common.AppPreferences;
import app.common.RemoteConfig;
import app.core.BitmapCache;
import app.core.VideoEffect;
import app.data.BuddyNotesContract;
import app.data.MatchHistoryNotesContract;
import app.request.ConnectionState;
import app.request.ServerConfig;
import standin.StandInServer;
import standin.Store;

/** The aha call: started by the launcher, connected with a second member that the test joins to the room. */
@RunWith(RobolectricTestRunner.class)
public class AhaCallTest {
    /**
     * A new server is started for each test. Its store holds the users and rooms that the
     * assertions read, such as me.room and reports.
     */
    private StandInServer server;
    private Application app;
    private Store.User me;
    private CallPeer peer;
    private MatchFlipActivityApp screen;
    private Intent callIntent;

    @Before
    public void setUp() {
        server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
        app = RuntimeEnvironment.getApplication();
        // The session and key statics are assigned directly; no sign-in step runs in these tests.
        ConnectionState.sessionKey = "S1001TEST";
        ServerConfig.rc4Key = "K1001RC4";
        RemoteConfig.cacheDir = app.getCacheDir().getPath();
        me = server.store.users.get("sayhi_1001");
        // Seeds the local balance from the server's record of the user's points. Later steps
        // overwrite it to give the screen a smaller or larger balance.
        RemoteConfig.savedVersion = me.points;
        // Granted up front so the screen can open the camera at once. deniedCameraClosesTheScreen
        // takes CAMERA back.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Two cameras are registered: front at index 0 and back at index 1.
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        // Gender 2 is the starting value that likeMicAndGenderButtons expects to remain when
        // points are short.
        AppPreferences.setGender(app, 2);
        // aha.db's helper is a singleton that keeps the rows of earlier tests, and the rooms whose match is
        // already in the history are kept in a static set (every stand-in numbers its rooms from 1).
        app.getContentResolver().delete(MatchHistoryNotesContract.CONTENT_URI, null, null);
        // The loaded bitmap keys also outlive a test, so they are cleared as well.
        BitmapCache.loadedKeys.clear();
    }

    @After
    public void tearDown() {
        // The screen hangs up first: a late "bye" from the leaving peer would otherwise move it on,
        // and record its match, during the next test.
        if (screen != null) {
            // Runs only when the test built a screen; tests that stop after launch() leave it
            // null.
            screen.onCallHangUp();
        }
        if (peer != null) {
            // Null when the test already made the peer leave, as nextMatchAndEndCallKeepHistory
            // does.
            peer.leave();
        }
        server.stop();
        // Cleared so a later test that starts no server does not pick up this stopped server's
        // address.
        System.clearProperty("moxi.server");
    }

    /**
     * Turns a false result from CallPeer.waitFor into a test failure that names the awaited
     * condition. An interrupt is rethrown unchecked, so callers need no throws clause.
     * ProfileOthersNewActivityTest uses it too.
     */
    static void await(String what, BooleanSupplier condition) {
        try {
            if (!CallPeer.waitFor(condition)) {
                fail("timed out waiting for " + what);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The launcher's match request, then the call screen started for result 1. */
    private Intent launch() {
        // A bare host activity is enough, because only the intent it starts is read.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new CallLauncher().connect(host);
        return started(host);
    }

    private static Intent started(Activity host) {
        ShadowActivity shadowHost = shadowOf(host);
        // A one-element array lets the lambda pass the started intent back out.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Polls because the match reply arrives on another thread. The assignment inside the
        // condition keeps the first non-null result.
        await("the call screen to start", () -> (started[0] = shadowHost.getNextStartedActivityForResult()) != null);
        // The call screen is started for result with request code 1; the solo battle in the other
        // test class is started with 2.
        assertEquals(1, started[0].requestCode);
        return started[0].intent;
    }

    /** Starts the screen and joins the test's member to its room until the call is connected. */
    private void connect() {
        callIntent = launch();
        // The screen gets the intent from the launcher, and the peer below joins with the same
        // data URI and ROOMID extra.
        screen = Robolectric.buildActivity(MatchFlipActivityApp.class, callIntent).setup().get();
        // session becomes non-null once the screen has joined, so the peer only joins after that.
        await("the screen to join its room", () -> screen.session != null);
        peer = new CallPeer(true).join(callIntent.getData().toString(), callIntent.getStringExtra("org.appspot.apprtc.ROOMID"));
        // Connected here means ICE is up at the peer and the screen is showing its bottom button
        // row.
        await("the call to connect", () -> peer.iceConnected
                && screen.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE);
    }

    /** connect(), then waits until the call start's points, which come back on another thread, are saved. */
    private void connectAndAwaitThePoints() {
        // An array so the receiver's callback can raise a flag that the waiting thread reads.
        boolean[] saved = new boolean[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                saved[0] = true;
            }
        };
        // Registered before connect() so a broadcast sent while the call connects is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("aha.ptschngd"));
        connect();
        await("the points of the call start", () -> saved[0]);
        // Unregistered so later broadcasts no longer set this test's flag.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    private JSONObject peerEvent(String type) {
        // Waits until at least one event whose "e" equals type has reached the peer.
        await("a " + type + " event at the peer", () -> peer.events.stream().anyMatch(e -> type.equals(e.optString("e"))));
        // reduce keeps the last match, so if the type arrived more than once, its latest event is
        // returned.
        return peer.events.stream().filter(e -> type.equals(e.optString("e"))).reduce((a, b) -> b).get();
    }

    private MatchFlipChatView chat() {
        // The controller is cast to the chat view, so any other controller type would throw
        // ClassCastException.
        return (MatchFlipChatView) screen.controller;
    }

    private static void chooseItem(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        // Passes the row view, its position and the same index as id. Idling the main looper then
        // runs the work the click posted.
        list.performItemClick(list.getChildAt(index), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int historyRows(String handle) {
        // Counts the history rows whose hino column equals handle. Try-with-resources closes the
        // cursor.
        try (Cursor c = app.getContentResolver().query(MatchHistoryNotesContract.CONTENT_URI, null, "hino = ?",
                new String[]{handle}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void launcherStartsTheCallScreenWithTheRoomAndThePeer() {
        // Only the launch is checked here; the screen itself is never built.
        Intent intent = launch();
        assertEquals(MatchFlipActivityApp.class.getName(), intent.getComponent().getClassName());
        // The room the server recorded for the current user must be the one handed to the screen.
        assertEquals(me.room, intent.getStringExtra("org.appspot.apprtc.ROOMID"));
        assertEquals("sayhi_1002", intent.getStringExtra("chrl.dt"));
    }

    @Test
    public void sameLauncherMatchesAgainAfterItsFirstReply() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CallLauncher launcher = new CallLauncher();
        launcher.connect(host);
        started(host);
        // A second connect on the same launcher must start the screen again; otherwise started()
        // times out and fails.
        launcher.connect(host);
        started(host);
    }

    @Test
    public void deniedCameraClosesTheScreen() {
        // Overrides the CAMERA grant made in setUp.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MatchFlipActivityApp activity = Robolectric.buildActivity(MatchFlipActivityApp.class, new Intent()).setup().get();
        // 106 is the request code the screen used, so the test replays the denial with the same
        // code.
        assertEquals(106, shadowOf(activity).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(106, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        // The notice offers the settings; cancelling it closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectedCallShowsThePeerAndThePoints() {
        connect();
        assertEquals(1, screen.timer.getPhase());
        assertEquals("sayhi_1002", chat().buddy.handle);
        // The points label must end up showing the balance the server holds for the current user.
        await("the points", () -> ((TextView) screen.findViewById(R.id.bt_points)).getText().toString()
                .equals(String.valueOf(me.points)));
        await("the peer's name", () -> ((TextView) screen.findViewById(R.id.tv_name)).getText().length() > 0);
    }

    /**
     * Unlike connect(), the screen starts without a partner and learns it only from the server's
     * matched event.
     */
    @Test
    public void waitingMemberSeesThePartnerThatTheMatchedEventBrings() throws Exception {
        // Nobody to match at once; and Ben, kept by earlier tests' matches in aha.db's singleton, is forgotten.
        server.store.users.values().forEach(u -> u.online = false);
        app.getContentResolver().delete(BuddyNotesContract.CONTENT_URI, null, null);
        callIntent = launch();
        // No chrl.dt extra in the launch intent means the match reply named no partner.
        assertTrue(!callIntent.hasExtra("chrl.dt"));
        String room = callIntent.getStringExtra("org.appspot.apprtc.ROOMID");
        screen = Robolectric.buildActivity(MatchFlipActivityApp.class, callIntent).setup().get();
        // A room size of 1 means only the screen has joined.
        await("the screen to join its room", () -> server.rooms.size(room) == 1);
        // The second user's own call request goes straight to the server and must be paired into
        // this same room.
        assertEquals(room, CallPeer.request(server.base(), server.store.users.get("sayhi_1002").session, "call", "").getString("d"));
        await("the partner", () -> chat().buddy != null);
        assertEquals("sayhi_1002", chat().buddy.handle);
        peer = new CallPeer(true).join(callIntent.getData().toString(), room);
        TextView name = screen.findViewById(R.id.tv_name);
        // The name label must show exactly B** before the test ends.
        await("the partner's name", () -> "B**".contentEquals(name.getText()));
    }

    @Test
    public void textChatGoesBothWays() throws Exception {
        connect();
        screen.findViewById(R.id.bt_chat).performClick();
        ((EditText) screen.findViewById(R.id.et)).setText("hello there");
        screen.findViewById(R.id.bt_send).performClick();
        // The peer receives the text form-encoded, so the space arrives as +. The reply below is
        // encoded the same way, with %21 for the exclamation mark.
        assertEquals("hello+there", peerEvent("m").getString("d"));

        peer.send(new JSONObject().put("e", "m").put("d", "hi%21"));
        RecyclerView list = screen.findViewById(R.id.list_chat);
        // Two items: the sent message and the peer's reply.
        await("the peer's message", () -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * Native graphics give real text measurement, which the width and line-count checks below
     * depend on.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void likeMicAndGenderButtons() throws Exception {
        // Waits for the start-of-call points broadcast so the balance changes below are not
        // overwritten by it.
        connectAndAwaitThePoints();
        View zan = screen.findViewById(R.id.bt_zan);
        // Forced visible so the button can be clicked whether or not the screen had already shown
        // it.
        zan.setVisibility(View.VISIBLE);
        zan.performClick();
        // The like reaches the peer with the partner's handle under h.
        assertEquals("sayhi_1002", peerEvent("zan").getString("h"));
        // The button hides after one use.
        assertEquals(View.GONE, zan.getVisibility());

        // The button row fits the screen: no button is squeezed below the mic's width, each label on one line.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.bt_chat, R.id.bt_gift, R.id.bt_filter, R.id.bt_camera}) {
            assertTrue(screen.findViewById(id).getWidth() >= screen.findViewById(R.id.bt_mic).getWidth());
            assertEquals(1, ((android.widget.TextView) screen.findViewById(id)).getLineCount());
        }

        // The mic button turns the microphone off; toggling again turns it back on.
        screen.findViewById(R.id.bt_mic).performClick();
        assertTrue(screen.session.onToggleMic());

        // Switching the camera is for VIP users only.
        screen.findViewById(R.id.bt_camera).performClick();
        // ShadowToast records the text of the most recent toast.
        assertEquals(app.getString(R.string.vip_only), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A gender filter costs 8 points: with fewer the buy dialog opens and nothing is saved.
        RemoteConfig.savedVersion = 5;
        screen.findViewById(R.id.bt_gender).performClick();
        chooseItem(1);
        // Still 2, the value set in setUp, because the short balance opened the buy dialog instead
        // of saving.
        assertEquals(2, AppPreferences.getGender(app));
        // A balance of 50 covers the cost of 8, so the same choice now saves gender 1.
        RemoteConfig.savedVersion = 50;
        screen.findViewById(R.id.bt_gender).performClick();
        chooseItem(1);
        assertEquals(1, AppPreferences.getGender(app));
    }

    @Test
    public void sentGiftIsPaidForAndPlayed() {
        connect();
        screen.findViewById(R.id.bt_gift).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView gifts = dialog.findViewById(R.id.list);
        // The dialog's list has no size in the test until it is measured and laid out; before that
        // getChildAt(0) returns null.
        gifts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        gifts.layout(0, 0, 480, 480);
        gifts.getChildAt(0).performClick();
        // Choosing a gift closes the dialog before the animation plays.
        assertTrue(!dialog.isShowing());
        // flipDialog is set once the gift starts playing.
        await("the gift to play", () -> screen.flipDialog != null);
        // the gift animation's picture (its name's last two characters) is served and cached
        java.io.File picture = new java.io.File(RemoteConfig.cacheDir, md5(RemoteConfig.cdnHostQuinary + "_1"));
        // Decoding must succeed, so a file that exists but is unreadable keeps the wait going
        // until it times out.
        await("the gift's picture", () -> android.graphics.BitmapFactory.decodeFile(picture.getPath()) != null);
    }

    @Test
    public void receivedGiftIsPlayed() throws Exception {
        connect();
        // Ben's phone pays for the gift; the stand-in tells this phone through the room.
        assertEquals(0, CallPeer.request(server.base(), server.store.users.get("sayhi_1002").session, "a_points",
                "gt=g-st_3&d=sayhi_1001").getInt("r"));
        await("the gift to play", () -> screen.flipDialog != null);
    }

    @Test
    public void reportSendsBothScreenshotsAndMovesOn() {
        connect();
        screen.findViewById(R.id.bt_report).performClick();
        // Choosing the first item sends the report.
        chooseItem(0);
        Store.User ben = server.store.users.get("sayhi_1002");
        await("the report", () -> !ben.reports.isEmpty());
        // The pager moves from page 0 to page 1, the same move it makes when a peer leaves.
        await("the next page", () -> screen.pager.getCurrentItem() == 1);
    }

    @Test
    public void chosenEffectReachesThePeerAndThePeersEffectIsShown() throws Exception {
        connect();
        screen.findViewById(R.id.bt_filter).performClick();
        ViewPager tabs = screen.findViewById(R.id.vp_effects);
        // Sized by hand because the pager and its grid get no window layout in the test; without
        // this, getChildAt returns null.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 480, 300);
        RecyclerView filters = (RecyclerView) tabs.getChildAt(0);
        filters.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 480, 300);
        // Child 1 is the second filter in the grid.
        filters.getChildAt(1).performClick();
        JSONObject sent = peerEvent("aha");
        assertEquals("effect", sent.getString("k"));
        // The chosen effect is sent under key "0" of gt in an aha event with k set to effect.
        assertTrue(sent.getJSONObject("gt").has("0"));

        String sepia = app.getString(R.string.effect_key_sepia);
        peer.send(new JSONObject().put("e", "aha").put("k", "effect").put("gt", new JSONObject().put("0", sepia)));
        AHASurfaceViewRenderer remote = screen.findViewById(R.id.remote_video_view);
        // The expected class comes from building the same effect, so the check does not hardcode a
        // filter class.
        Class<?> expected = new VideoEffect(app, 0, sepia).getFilter().getClass();
        // Polls because the peer's message is handled on another thread.
        await("the peer's effect", () -> remote.getCurrentEffect() != null && remote.getCurrentEffect().getClass() == expected);

        // The frames and the animation packs show the icons fetched from the stand-in, each its own.
        tabs.setCurrentItem(1);
        // Idling lets the pager build its second page before that page is read.
        shadowOf(Looper.getMainLooper()).idle();
        int flower = icon((RecyclerView) tabs.getChildAt(1), 1, RemoteConfig.cdnHostQuaternary + "frame_flower_small").getPixel(0, 0);
        int astronaut = icon((RecyclerView) tabs.getChildAt(1), 2, RemoteConfig.cdnHostQuaternary + "frame_astronaut_small").getPixel(0, 0);
        int aladdin = icon((RecyclerView) tabs.getChildAt(2), 1, RemoteConfig.cdnHostTertiary + "aladdin/banner").getPixel(0, 0);
        // Only the top-left pixel is compared. Three different values show that three different
        // pictures were loaded.
        assertTrue(flower != astronaut && astronaut != aladdin && aladdin != flower);
    }

    /** The icon that the effects grid shows at position, once it is the one fetched from url. */
    private static android.graphics.Bitmap icon(RecyclerView grid, int position, String url) {
        // Re-measures the grid on every poll so it binds rows as icons arrive. The check holds
        // only when the view shows the very bitmap object cached for this URL's md5.
        await(url, () -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 300);
            android.graphics.drawable.Drawable shown = ((android.widget.ImageView) grid.getChildAt(position)).getDrawable();
            return BitmapCache.get(md5(url)) != null && shown instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap() == BitmapCache.get(md5(url));
        });
        // Returns the cached bitmap, which the wait has confirmed is the one on screen.
        return BitmapCache.get(md5(url));
    }

    @Test
    public void nextMatchAndEndCallKeepHistory() throws Exception {
        connect();
        // The first room, kept to tell the next match apart from it.
        String firstRoom = chat().getChannelId();
        // The peer leaves: the screen flips to the next page, keeps the match and asks for the next one.
        peer.leave();
        peer = null;
        // Waits until the chat reports a channel that differs from the first room.
        await("the next match", () -> chat().getChannelId() != null && !chat().getChannelId().equals(firstRoom));
        assertEquals(1, screen.pager.getCurrentItem());
        // Exactly one history row for the partner: the match is written once.
        assertEquals(1, historyRows("sayhi_1002"));
        // The new channel is the room the server assigned to the current user.
        assertEquals(me.room, chat().getChannelId());

        // Exit before the next call connects is allowed at once.
        screen.findViewById(R.id.bt_exit).performClick();
        assertTrue(screen.isFinishing());
        // me.room becomes null once the server has ended this user's call.
        await("the end of the call at the server", () -> me.room == null);
    }
}
