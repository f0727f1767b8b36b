/*
 * Robolectric tests of the battle screen. CallLauncher matches through a local StandInServer and
 * starts MatchFlipActivityApp, then a BattlePeer joins the same room as the opponent and sends the
 * server requests that drive the quiz. The application is TrackingMoxi. setUp sets the session,
 * key and user-name statics, grants permissions, registers a front camera and clears the caches
 * and tables that outlive a test. Tests call start(), wait on screen text and peer events with
 * await, and answer through option(); tearDown hangs up the screen before the peer leaves.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlevik.plugin.moxi.MoxiMainActivity;
import com.renlevik.plugin.moxi.MoxiMainActivityTest;
import com.renlevik.plugin.moxi.R;
import com.renlevik.plugin.moxi.TrackingMoxi;

import org.appspot.apprtc.CallPeer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.battle.BuddyCache;
import app.battle.CallLauncher;
import app.common.RemoteConfig;
import app.core.BitmapCache;
import app.request.ConnectionState;
import app.request.ServerConfig;
import provider.BuddyContract;
import provider.HistoryContract;
import standin.StandInServer;
import standin.Store;

/** The random 10s battle, started as the host starts it, against an opponent that the test plays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TrackingMoxi.class)
public class MatchFlipActivityAppTest {
    private StandInServer server;
    private Application app;
    private Store.User me;
    private Store.User ben;
    /**
     * Plays the second user. start() sets it, and tests that make it leave clear it first.
     */
    private BattlePeer peer;
    private MatchFlipActivityApp screen;
    /**
     * The room the screen was started in; start() sets it and the exit test reads it.
     */
    private String room;

    @Before
    public void setUp() {
        server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
        app = RuntimeEnvironment.getApplication();
        ConnectionState.sessionKey = "S1001TEST";
        ServerConfig.rc4Key = "K1001RC4";
        RemoteConfig.cacheDir = app.getCacheDir().getPath();
        RemoteConfig.userName = "1001";
        me = server.store.users.get("sayhi_1001");
        ben = server.store.users.get("sayhi_1002");
        RemoteConfig.savedVersion = me.points;
        // POST_NOTIFICATIONS is granted by its string name.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, "android.permission.POST_NOTIFICATIONS");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // Package-private and static so other tests can clear the same state.
        forgetBattles(app);
    }

    /**
     * The known players, the history and the rooms already written to it outlive a test (static caches, battle.db's
     * static helper; every stand-in numbers its rooms from 1): start without them.
     */
    static void forgetBattles(Application app) {
        // The static players cache first, then both tables through the content resolver.
        BuddyCache.buddies.clear();
        BitmapCache.loadedKeys.clear();
        app.getContentResolver().delete(BuddyContract.CONTENT_URI, null, null);
        app.getContentResolver().delete(HistoryContract.CONTENT_URI, null, null);
    }

    @After
    public void tearDown() {
        // The screen hangs up first, so no late event of the leaving peer reaches it in the next test.
        if (screen != null) {
            screen.onCallHangUp();
        }
        if (peer != null) {
            peer.leave();
        }
        server.stop();
        System.clearProperty("moxi.server");
    }

    /**
     * Unlike AhaCallTest.await, this drives the main looper itself. Each round advances looper
     * time by 100 ms so posted timers fire, then sleeps 20 ms of real time so network threads can
     * progress.
     */
    static void await(String what, BooleanSupplier condition) {
        // The 20 s deadline is measured in wall time, because idleFor also moves the looper's own
        // clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the last change to the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The 10s button of the host: a match on the server, then the battle screen started for result 1. */
    private Intent launch() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // This launcher is built with true; the solo test builds one with false and starts the
        // screen itself.
        new CallLauncher(true).connect(host);
        return started(host);
    }

    private static Intent started(Activity host) {
        ShadowActivity shadowHost = shadowOf(host);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await("the battle screen to start", () -> (started[0] = shadowHost.getNextStartedActivityForResult()) != null);
        // Request code 1 here; the solo screen further down is started with 2.
        assertEquals(1, started[0].requestCode);
        return started[0].intent;
    }

    private void start() throws Exception {
        start(launch());
    }

    /**
     * Starts the screen of intent, connects the opponent and lets both start the battle. A player who waits (no
     * opponent in intent) gets Ben by his match request.
     */
    private void start(Intent intent) throws Exception {
        room = intent.getStringExtra("org.appspot.apprtc.ROOMID");
        screen = Robolectric.buildActivity(MatchFlipActivityApp.class, intent).setup().get();
        // Without chrl.dt the match reply named no opponent, so the screen waits in its room and
        // the opponent's call request must pair into it.
        if (!intent.hasExtra("chrl.dt")) {
            await("the screen to join its room", () -> server.rooms.size(room) == 1);
            assertEquals(room, CallPeer.request(server.base(), ben.session, "call", "").getString("d"));
        }
        // The peer joins with the opponent's session only once the room is settled.
        peer = new BattlePeer(server.base(), ben.session, room);
        // Both sides must report the call as up: ICE at the peer and callStarted at the screen.
        await("the call to connect", () -> peer.call.iceConnected && ((BattleVideoChat) screen.call).callStarted);
        // startcall with q=2 must return r equal to 0 before the quiz begins; the solo test sends
        // q=1.
        assertEquals(0, peer.request("startcall", "q=2").getInt("r"));
        // The exit button becomes visible when the battle starts.
        await("the battle to start", () -> screen.findViewById(R.id.bt_exit).getVisibility() == View.VISIBLE);
    }

    /** Waits for question n on screen, with its options shown; its server record. */
    private JSONObject question(int n) throws Exception {
        // Waits until the peer's latest q event carries number n.
        await("question " + n, () -> peer.last("q") != null && peer.last("q").optInt("n") == n);
        // The server record holds the text under q, the options under a and the index of the right
        // option under r.
        JSONObject q = server.store.question(peer.last("q").getString("qid"));
        TextView text = screen.findViewById(R.id.tv_question);
        await("the question text", () -> q.optString("q").contentEquals(text.getText()));
        // Moves the looper two seconds on so the options are shown before the caller clicks one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return q;
    }

    /** The first event of type that the peer got after the first from events. */
    private JSONObject after(int from, String type) {
        JSONObject[] found = new JSONObject[1];
        await("a " + type + " event", () -> {
            // Scanning starts at from, so events that arrived before a step are skipped. The
            // assignment inside the return stores the match and always yields true.
            for (int i = from; i < peer.events.size(); i++) {
                if (type.equals(peer.events.get(i).optString("e"))) return (found[0] = peer.events.get(i)) != null;
            }
            return false;
        });
        return found[0];
    }

    private Button option(String text) {
        for (int id : new int[]{R.id.bt_answer_a, R.id.bt_answer_b, R.id.bt_answer_c, R.id.bt_answer_d}) {
            Button b = screen.findViewById(id);
            if (text.contentEquals(b.getText())) return b;
        }
        // Fails the test when no answer button shows the text.
        throw new AssertionError("no option " + text);
    }

    @Test
    public void launcherMatchesAndStartsTheBattleScreenInTheRoom() {
        Intent intent = launch();
        assertEquals(MatchFlipActivityApp.class.getName(), intent.getComponent().getClassName());
        assertEquals(me.room, intent.getStringExtra("org.appspot.apprtc.ROOMID"));
        assertEquals("sayhi_1002", intent.getStringExtra("chrl.dt"));
    }

    @Test
    public void sameLauncherMatchesAgainAfterItsFirstReply() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CallLauncher launcher = new CallLauncher(true);
        launcher.connect(host);
        started(host);
        launcher.connect(host);
        started(host);
    }

    @Test
    public void battlePlaysFiveQuestionsAndShowsTheFinalResult() throws Exception {
        // The host's launch, with its bare user id; nobody else is online, so the player waits and learns Ben from the server.
        server.store.users.values().forEach(u -> u.online = false);
        RemoteConfig.userName = "";
        // Launches through the host intent built by MoxiMainActivityTest, as the host app would;
        // started() picks up the screen's intent from it.
        start(started(Robolectric.buildActivity(MoxiMainActivity.class, MoxiMainActivityTest.hostIntent("com.renlevik.plugin.moxi.brainbattle")).setup().get()));
        TextView opponent = screen.findViewById(R.id.tv_name_battle_left);
        await("the opponent's name", () -> ben.name.contentEquals(opponent.getText()));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_wait_hint).getVisibility());
        for (int n = 1; n <= 5; n++) {
            JSONObject q = question(n);
            // r is the index of the right option, from 0 to 3.
            int right = q.getInt("r");
            // The opponent answers wrong; my right answer ends the round (the fifth: the battle, with my new star).
            int seen = peer.events.size();
            // (right + 1) % 4 is always a wrong option; for example, right = 3 gives 0.
            peer.request("quizanswer", "q=" + q.getString("qid") + "&asw=" + ((right + 1) % 4));
            JSONObject theirs = after(seen, "answer");
            option(q.getJSONArray("a").getString(right)).performClick();
            // Searching from just after the opponent's event keeps it from being read as my
            // result.
            JSONObject result = after(peer.events.indexOf(theirs) + 1, "answer");
            assertTrue(result.getJSONObject("score").getInt("sayhi_1001") > 0);
            // k in the result is the index of the right option.
            assertEquals(right, result.getInt("k"));
            TextView myScore = screen.findViewById(R.id.tv_score_right);
            await("my score", () -> String.valueOf(result.optJSONObject("score").optInt("sayhi_1001")).contentEquals(myScore.getText()));
            // The opponent answered wrong every round, so its score stays 0.
            assertEquals("0", ((TextView) screen.findViewById(R.id.tv_score_left)).getText().toString());
        }
        View panel = screen.findViewById(R.id.battle_result_panel);
        await("the final result", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.result_win), ((TextView) screen.findViewById(R.id.tv_battle_result)).getText().toString());
        // After the win, the level label is one above the level in the server's record.
        assertEquals("Lv " + (me.level + 1), ((TextView) screen.findViewById(R.id.tv_usr_level)).getText().toString());
        assertEquals(String.valueOf(me.stars), ((TextView) screen.findViewById(R.id.tv_usr_stars)).getText().toString().trim());
        // A new LevelActivity shows the same new level, so the level is kept beyond the battle
        // screen.
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
        assertEquals(levels.getString(R.string.level_n, String.valueOf(me.level + 1)), ((TextView) levels.findViewById(android.R.id.text1)).getText().toString());
        screen.findViewById(R.id.bt_battle_next).performClick();
        // The next-match button moves the pager to page 1.
        await("the next match", () -> screen.viewPager.getCurrentItem() == 1);
    }

    @Test
    public void battleAsksInThePlayersLanguage() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        // The default locale is global to the JVM, so it is restored in finally to keep it from
        // leaking into later tests.
        java.util.Locale.setDefault(java.util.Locale.CHINESE);
        // The opponent's language is set to match, so the question must come back in zh.
        ben.lan = "zh";
        try {
            start();
            assertEquals("zh", question(1).getString("lan"));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void hintMarksAWrongOptionForPointsOrSaysNotEnough() throws Exception {
        start();
        JSONObject q = question(1);
        View hint = screen.findViewById(R.id.bt_hint_wrong);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The balance before the hint, compared after the click.
        int points = me.points;
        hint.performClick();
        String right = q.getJSONArray("a").getString(q.getInt("r"));
        java.util.List<Button> marked = new java.util.ArrayList<>();
        // The question's clock stands still while the hint's answer is awaited.
        assertTrue(CallPeer.waitFor(() -> {
            marked.clear();
            for (int id : new int[]{R.id.bt_answer_a, R.id.bt_answer_b, R.id.bt_answer_c, R.id.bt_answer_d}) {
                Button b = screen.findViewById(id);
                // An option the hint has marked is no longer clickable.
                if (!b.isClickable()) marked.add(b);
            }
            return !marked.isEmpty();
        }));
        // Exactly one option is marked, and it is never the right one.
        assertEquals(1, marked.size());
        assertNotEquals(right, marked.get(0).getText().toString());
        assertTrue(me.points < points);
        option(right).performClick();
        peer.request("quizanswer", "q=" + q.getString("qid") + "&asw=" + q.getInt("r"));

        RemoteConfig.savedVersion = 99;
        question(2);
        screen.findViewById(R.id.bt_hint_wrong).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.title_not_enough_points), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAsksFirstOnceTheBattleRunsThenHangsUpAndWritesHistory() throws Exception {
        start();
        screen.findViewById(R.id.bt_exit).performClick();
        // While the battle runs, the first click only opens a confirmation dialog.
        assertFalse(screen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(screen.isFinishing());
        // Fewer than 2 members in the room means the screen has left it.
        await("the room to be left", () -> server.rooms.size(room) < 2);
        try (Cursor c = app.getContentResolver().query(HistoryContract.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The history row stores the opponent's handle in hino.
            assertEquals("sayhi_1002", c.getString(c.getColumnIndex("hino")));
        }
    }

    @Test
    public void opponentLeavingClearsTheOpponent() throws Exception {
        start();
        TextView name = screen.findViewById(R.id.tv_name_battle_left);
        await("the opponent's name", () -> ben.name.contentEquals(name.getText()));
        peer.leave();
        peer = null;
        // The report button hides once the opponent has gone, and the name label is cleared to an
        // empty string.
        await("the opponent to go", () -> screen.findViewById(R.id.bt_report).getVisibility() == View.GONE);
        assertEquals("", name.getText().toString());
    }

    @Test
    public void reportSendsTheSnapshotsOfBothSidesToTheServer() throws Exception {
        start();
        screen.findViewById(R.id.bt_report).performClick();
        // The report must reach the server's record of the opponent before the button hides.
        await("the report", () -> !ben.reports.isEmpty());
        await("the report button to go", () -> screen.findViewById(R.id.bt_report).getVisibility() == View.GONE);
    }

    @Test
    public void soloBattleWithAChosenBuddyStartsAndEndsWhenTheBuddyDeclines() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A new room from the store, because a chosen buddy is not found through matching.
        room = server.store.newRoom();
        // The call intent names the receiver class from TrackingMoxi and carries the buddy's id.
        Intent call = new Intent(host, ((TrackingMoxi) app).getReceiverClass()).putExtra("chrl.dt", ben.id);
        new CallLauncher(false).startCallActivity(host, room, -1, call);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Request code 2 is used for the solo screen, compared with 1 for a matched battle.
        assertEquals(2, started.requestCode);
        SoloGameActivityApp solo = Robolectric.buildActivity(SoloGameActivityApp.class, started.intent).setup().get();
        // Kept in screen so tearDown hangs it up.
        screen = solo;
        peer = new BattlePeer(server.base(), ben.session, room);
        await("the call to connect", () -> peer.call.iceConnected && ((BattleVideoChat) solo.call).callStarted);
        // q=1 here, compared with q=2 in start().
        peer.request("startcall", "q=1");
        question(1);
        // The chrl.rejected broadcast is sent app-wide, and the looper is then idled so the
        // receiver runs.
        app.sendBroadcast(new Intent("chrl.rejected"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(solo.isFinishing());
    }

    @Test
    public void micButtonMutesAndUnmutes() throws Exception {
        start();
        android.widget.ImageView mic = screen.findViewById(R.id.bt_mic);
        mic.performClick();
        // getCreatedFromResId shows which drawable resource the image holds after each click.
        assertEquals(R.drawable.img_toggle_mic_off, shadowOf(mic.getDrawable()).getCreatedFromResId());
        mic.performClick();
        assertEquals(R.drawable.img_toggle_mic_on, shadowOf(mic.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deniedCameraClosesTheBattleScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MatchFlipActivityApp denied = Robolectric.buildActivity(MatchFlipActivityApp.class, new Intent()).setup().get();
        assertEquals(106, shadowOf((Activity) denied).getLastRequestedPermission().requestCode);
        // Even with a rationale allowed, the denial finishes the screen right away, with no dialog
        // to dismiss as in the call screen's test.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        denied.onRequestPermissionsResult(106, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertTrue(denied.isFinishing());
    }
}
