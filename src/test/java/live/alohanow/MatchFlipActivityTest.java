package live.alohanow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import app.common.AppPreferences;
import app.common.RemoteConfig;
import app.request.ConnectionState;
import app.request.ServerConfig;
import standin.StandInServer;
import standin.Store;
import ui.CallLauncher;

/** The aloha match screen, started as the host starts it, with a second member joined by the test. */
@RunWith(RobolectricTestRunner.class)
public class MatchFlipActivityTest {
    private StandInServer server;
    private Application app;
    private Store.User me;
    private StandInPeer peer;
    private MatchFlipActivity screen;
    private String room;

    @Before
    public void setUp() {
        server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
        app = RuntimeEnvironment.getApplication();
        ConnectionState.sessionKey = "S1001TEST";
        ServerConfig.rc4Key = "K1001RC4";
        RemoteConfig.cacheDir = app.getCacheDir().getPath();
        me = server.store.users.get("sayhi_1001");
        RemoteConfig.savedVersion = me.points;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppPreferences.setGender(app, 2);
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.leave();
        }
        server.stop();
        System.clearProperty("moxi.server");
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's launcher: join request, then the match screen started for result 1. */
    private Intent launch() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new CallLauncher().joinRoom(host);
        ShadowActivity shadowHost = shadowOf(host);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await("the match screen to start", () -> (started[0] = shadowHost.getNextStartedActivityForResult()) != null);
        assertEquals(1, started[0].requestCode);
        return started[0].intent;
    }

    /** Starts the screen and joins the test's member to its room until the call is connected. */
    private void connect() {
        Intent intent = launch();
        room = intent.getStringExtra("org.appspot.apprtc.ROOMID");
        screen = Robolectric.buildActivity(MatchFlipActivity.class, intent).setup().get();
        peer = new StandInPeer(app, server.base(), room);
        await("the call to connect", () -> peer.connected && screen.findViewById(R.id.bt_exit).getVisibility() == View.VISIBLE);
    }

    private JSONObject peerEvent(String type) {
        await("a " + type + " event at the peer", () -> peer.events.stream().anyMatch(e -> type.equals(e.optString("e"))));
        return peer.events.stream().filter(e -> type.equals(e.optString("e"))).findFirst().get();
    }

    @Test
    public void launcherJoinsAndStartsTheScreenWithTheRoomAndPeer() {
        Intent intent = launch();
        assertEquals(MatchFlipActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(me.room, intent.getStringExtra("org.appspot.apprtc.ROOMID"));
        assertEquals("sayhi_1002", intent.getStringExtra("chrl.dt"));
    }

    @Test
    public void deniedMicrophoneShowsTheRetryDialogAndAGrantBuildsTheCards() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MatchFlipActivity activity = Robolectric.buildActivity(MatchFlipActivity.class, new Intent()).setup().get();
        assertEquals(566, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(activity.getTimer());
        shadowOf(activity).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        activity.onRequestPermissionsResult(566, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(566, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertNotNull(activity.getTimer());
    }

    @Test
    public void connectedCallTakesPointsAndShowsThePeer() {
        AppPreferences.setGender(app, 0);
        int before = me.points;
        connect();
        await("the points count to refresh", () -> ((Button) screen.findViewById(R.id.bt_points)).getText().toString().equals(String.valueOf(me.points)));
        assertTrue(me.points < before);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void textChatGoesBothWays() throws Exception {
        connect();
        screen.findViewById(R.id.bt_chat).performClick();
        ((EditText) screen.findViewById(R.id.et)).setText("hello there");
        screen.findViewById(R.id.bt_send).performClick();
        assertEquals("hello+there", peerEvent("m").getString("d"));

        peer.send(new JSONObject().put("e", "m").put("d", "hi%21"));
        RecyclerView list = screen.findViewById(R.id.list_chat);
        await("the peer's message", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void likeSendsZanAndLikesTheUserOnceAndIncomingLikeCounts() throws Exception {
        connect();
        Store.User ben = server.store.users.get("sayhi_1002");
        View zan = screen.findViewById(R.id.bt_zan);
        zan.setVisibility(View.VISIBLE);
        zan.performClick();
        assertEquals("sayhi_1002", peerEvent("zan").getString("h"));
        await("the like to reach the server", () -> ben.likedBy.contains("sayhi_1001"));
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_zan)).getText().toString());

        MatchFlipPanel panel = screen.getCallController().callSession;
        peer.send(new JSONObject().put("e", "zan").put("d", room).put("h", "sayhi_1001"));
        await("the incoming like", () -> panel.tapCount == 1);
    }

    @Test
    public void reportGoesToTheServerAndMovesToTheNextCard() {
        connect();
        screen.findViewById(R.id.bt_report).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Store.User ben = server.store.users.get("sayhi_1002");
        await("the report", () -> !ben.reports.isEmpty());
        await("the next card", () -> screen.verticalPager.getCurrentItem() == 1);
    }

    @Test
    public void receivedGiftIsShownInTheGiftGrid() throws Exception {
        connect();
        Intent gift = new Intent("aha.gift.receive").putExtra("chrl.dt",
                new JSONObject().put("d", "3").put("f", "Ben").put("num", 1).put("ts", 5L).toString());
        LocalBroadcastManager.getInstance(screen).sendBroadcast(gift);
        await("the gift animation to finish", () -> screen.findViewById(R.id.stub_gift_received) == null);
    }

    @Test
    public void peerLeavingMovesToTheNextCardAndWritesHistory() {
        connect();
        peer.leave();
        peer = null;
        await("the next card", () -> screen.verticalPager.getCurrentItem() == 1);
        try (android.database.Cursor c = app.getContentResolver().query(app.db.MatchHistoryContract.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("sayhi_1002", c.getString(c.getColumnIndex("hino")));
        }
    }

    @Test
    public void exitInTheFirstSecondsHangsUpAndFinishes() {
        connect();
        screen.getTimer().reset();
        screen.findViewById(R.id.bt_exit).performClick();
        assertTrue(screen.isFinishing());
        await("the room to be left", () -> server.rooms.size(room) < 2 || peer.closed);
    }

    @Test
    public void buyPointsResultIsSavedOnlyWhenPaid() {
        connect();
        screen.findViewById(R.id.bt_points).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(736, buy.requestCode);
        assertEquals("chrl.buy_pots", buy.intent.getAction());
        int points = RemoteConfig.savedVersion;
        shadowOf(screen).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
        assertEquals(points, RemoteConfig.savedVersion);
        shadowOf(screen).receiveResult(buy.intent, Activity.RESULT_OK,
                new Intent().putExtra("chrl.dt", 500).putExtra("chrl.dt2", System.currentTimeMillis() + 100000));
        assertEquals(500, RemoteConfig.savedVersion);
        assertEquals("500", ((Button) screen.findViewById(R.id.bt_points)).getText().toString());
    }
}
