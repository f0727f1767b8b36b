/*
 * Robolectric tests of MatchFlipActivity against a StandInServer that setUp starts and tearDown
 * stops, with a CallPeer playing the second member of the room. launch() runs
 * CallLauncher.joinRoom on a plain host activity and returns the intent it starts for result.
 * connect() builds the screen from that intent, joins the peer to the same room and waits until
 * both ends are connected. Replies and peer events arrive on other threads, so each check that
 * depends on them goes through await(), which pumps the main looper until a condition holds or
 * twenty seconds pass. setUp writes the static fields of ConnectionState, ServerConfig and
 * RemoteConfig and clears shared caches before any screen starts.
 */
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.R;

import org.json.JSONObject;
import org.appspot.apprtc.CallPeer;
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
    private Application context;
    /**
     * The store's record for sayhi_1001; tests compare the screen's points and session id with its
     * points and room.
     */
    private Store.User me;
    /**
     * Null when no member has joined or after it has left; tearDown only calls leave on a non-null
     * peer.
     */
    private CallPeer peer;
    /**
     * Set only by tests that keep the screen; tearDown hangs up only when it is set.
     */
    private MatchFlipActivity screen;
    private org.robolectric.android.controller.ActivityController<MatchFlipActivity> controller;
    private String room;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Points the code under test at this run's server through a system property, which
        // tearDown clears again.
        System.setProperty("moxi.server", server.base());
        context = RuntimeEnvironment.getApplication();
        ConnectionState.sessionKey = "S1001TEST";
        ServerConfig.rc4Key = "K1001RC4";
        RemoteConfig.cacheDir = context.getCacheDir().getPath() + "/";
        me = server.store.users.get("sayhi_1001");
        // Seeded with the user's points, so the points button starts equal to the server's count.
        RemoteConfig.savedVersion = me.points;
        // The microphone is granted so the screen goes past its permission request; the denied
        // test revokes it first.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Gender preference 2 is the value the gender-filter test expects to remain after a
        // purchase offer is declined.
        AppPreferences.setGender(context, 2);
        server.store.users.get("sayhi_1002").country = "DE";
        app.core.BitmapCache.loadedKeys.clear();
        // Cached bitmap keys and match history are static or database state that outlive a test,
        // and the history test reads the first row, so both are cleared here.
        context.getContentResolver().delete(app.db.MatchHistoryContract.CONTENT_URI, null, null);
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
        // Stopped only after the screen and the peer have left, so neither one talks to a closed
        // server.
        server.stop();
        System.clearProperty("moxi.server");
    }

    /**
     * Checks the condition before each round, so a condition that already holds returns at once.
     * Otherwise it advances the main looper by 20 ms and then sleeps 20 ms of real time so other
     * threads can progress, failing after 20000 ms of wall clock. The final idle runs anything
     * posted by the event that made the condition true.
     */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers and lambdas need not declare InterruptedException.
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The flip timer runs on the wall clock. */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The host's launcher: join request, then the match screen started for result 1. */
    private Intent launch() {
        // A plain activity acts as the host, so the launcher's startActivityForResult is recorded
        // by its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new CallLauncher().joinRoom(host);
        ShadowActivity shadowHost = shadowOf(host);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult consumes the next recorded start, so the lambda keeps
        // the first non-null one; joinRoom starts the screen only after the server answers.
        await("the match screen to start", () -> (started[0] = shadowHost.getNextStartedActivityForResult()) != null);
        assertEquals(1, started[0].requestCode);
        return started[0].intent;
    }

    /** Starts the screen and joins the test's member to its room until the call is connected. */
    private void connect() {
        Intent intent = launch();
        // Kept so later checks can compare session ids and send room-addressed broadcasts and peer
        // events.
        room = intent.getStringExtra("org.appspot.apprtc.ROOMID");
        controller = Robolectric.buildActivity(MatchFlipActivity.class, intent).setup();
        screen = controller.get();
        peer = new CallPeer(false).join(server.base(), room);
        // Connected means both ends agree: the peer reports ICE connected and the screen shows its
        // exit button.
        await("the call to connect", () -> peer.iceConnected && screen.findViewById(R.id.bt_exit).getVisibility() == View.VISIBLE);
    }

    /** connect(), then waits until the call start's points, which come back on another thread, are saved. */
    private void connectAndAwaitThePoints() {
        boolean[] saved = new boolean[1];
        // Registered before connect() so a points broadcast sent while connecting is not missed,
        // and removed afterwards.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                saved[0] = true;
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("aha.ptschngd"));
        connect();
        await("the points of the call start", () -> saved[0]);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private JSONObject peerEvent(String type) {
        // Waits for any event whose "e" field equals the type, then returns the earliest such
        // event, because findFirst takes the first match.
        await("a " + type + " event at the peer", () -> peer.events.stream().anyMatch(e -> type.equals(e.optString("e"))));
        return peer.events.stream().filter(e -> type.equals(e.optString("e"))).findFirst().get();
    }

    @Test
    public void launcherJoinsAndStartsTheScreenWithTheRoomAndPeer() {
        Intent intent = launch();
        assertEquals(MatchFlipActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(me.room, intent.getStringExtra("org.appspot.apprtc.ROOMID"));
        // sayhi_1002 is online in the store, so the launcher passes it as the partner.
        assertEquals("sayhi_1002", intent.getStringExtra("chrl.dt"));
    }

    @Test
    public void deniedMicrophoneShowsTheRetryDialogAndAGrantBuildsTheCards() {
        shadowOf(context).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Built with an empty intent, which is enough to reach the permission request.
        MatchFlipActivity activity = Robolectric.buildActivity(MatchFlipActivity.class, new Intent()).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(566, first.requestCode);
        // No timer exists while the microphone is denied.
        assertNull(activity.getTimer());
        // With a rationale allowed, a denial shows the retry dialog instead of ending.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // -1 is PackageManager.PERMISSION_DENIED; the 0 used further on is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(566, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button asks again, so a new request object is recorded.
        assertTrue(first != shadowOf(activity).getLastRequestedPermission());

        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(566, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        // A granted result builds the cards, and the timer then exists.
        assertNotNull(activity.getTimer());
    }

    @Test
    public void connectedCallTakesPointsAndShowsThePeer() {
        // This test runs with gender preference 0 instead of setUp's 2.
        AppPreferences.setGender(context, 0);
        int before = me.points;
        connect();
        // The button is refreshed once the call start's points reply arrives, so its text is
        // compared with the store's current count.
        await("the points count to refresh", () -> ((Button) screen.findViewById(R.id.bt_points)).getText().toString().equals(String.valueOf(me.points)));
        assertTrue(me.points < before);
        assertEquals("B**", ((TextView) screen.findViewById(R.id.tv_big_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void waitingMemberSeesThePartnerThatTheMatchedEventBrings() throws Exception {
        // Nobody to match at once; and Ben, kept by earlier tests' matches (a static cache, aloha.db's singleton), is forgotten.
        server.store.users.values().forEach(u -> u.online = false);
        ui.ChatCache.buddyCache.clear();
        context.getContentResolver().delete(app.db.BuddyNotes.CONTENT_URI, null, null);
        Intent intent = launch();
        // With everyone offline, the launcher starts the screen with no partner extra.
        assertTrue(!intent.hasExtra("chrl.dt"));
        room = intent.getStringExtra("org.appspot.apprtc.ROOMID");
        screen = Robolectric.buildActivity(MatchFlipActivity.class, intent).setup().get();
        // The screen waits alone in its room.
        await("the screen to join its room", () -> server.rooms.size(room) == 1);
        // A "call" request made with sayhi_1002's session must answer this room in "d", which
        // matches that user into the waiting screen.
        assertEquals(room, CallPeer.request(server.base(), server.store.users.get("sayhi_1002").session, "call", "").getString("d"));
        TextView name = screen.findViewById(R.id.tv_big_name);
        await("the partner's name", () -> "B**".contentEquals(name.getText()));
        // The matched event sets the panel's current user.
        assertEquals("sayhi_1002", screen.getCallController().callSession.currentUser.buddyId);
    }

    @Test
    public void textChatGoesBothWays() throws Exception {
        connect();
        // The chat panel is opened before its text field and send button are used.
        screen.findViewById(R.id.bt_chat).performClick();
        ((EditText) screen.findViewById(R.id.et)).setText("hello there");
        screen.findViewById(R.id.bt_send).performClick();
        // The peer receives the text form-encoded, so the space becomes "+".
        assertEquals("hello+there", peerEvent("m").getString("d"));

        peer.send(new JSONObject().put("e", "m").put("d", "hi%21"));
        RecyclerView list = screen.findViewById(R.id.list_chat);
        // Two items: the message sent by this screen and the peer's reply.
        await("the peer's message", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void likeSendsZanAndLikesTheUserOnceAndIncomingLikeCounts() throws Exception {
        connect();
        Store.User ben = server.store.users.get("sayhi_1002");
        View zan = screen.findViewById(R.id.bt_zan);
        // The like button is made visible by the test before it is clicked.
        zan.setVisibility(View.VISIBLE);
        zan.performClick();
        // The "zan" event names the liked user in "h".
        assertEquals("sayhi_1002", peerEvent("zan").getString("h"));
        await("the like to reach the server", () -> ben.likedBy.contains("sayhi_1001"));
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_zan)).getText().toString());

        MatchFlipPanel panel = screen.getCallController().callSession;
        // An incoming like is addressed by room in "d" and names this user in "h".
        peer.send(new JSONObject().put("e", "zan").put("d", room).put("h", "sayhi_1001"));
        await("the incoming like", () -> panel.tapCount == 1);
    }

    @Test
    public void reportGoesToTheServerAndMovesToTheNextCard() {
        connect();
        screen.findViewById(R.id.bt_report).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming the dialog sends the report.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Store.User ben = server.store.users.get("sayhi_1002");
        await("the report", () -> !ben.reports.isEmpty());
        await("the next card", () -> screen.verticalPager.getCurrentItem() == 1);
    }

    @Test
    public void receivedGiftPlaysAndLandsInTheGiftGrid() throws Exception {
        connect();
        // Writes an 8 by 8 PNG at the cache path built from the CDN host and gift number 3, the
        // same number the request below uses.
        java.io.File image = new java.io.File(RemoteConfig.cacheDir, app.filters.AppUtils.md5(RemoteConfig.cdnHostQuinary + "_3"));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Ben's phone pays for the gift; the stand-in tells this phone through the room.
        Store.User ben = server.store.users.get("sayhi_1002");
        // The purchase request made with sayhi_1002's session must answer "r" equal to 0.
        assertEquals(0, CallPeer.request(server.base(), ben.session, "a_points", "gt=g-st_3&d=sayhi_1001").getInt("r"));
        android.view.ViewGroup total = screen.findViewById(R.id.layout_total);
        // Looks in layout_total for the RecyclerView whose adapter is a GiftAdapter, and is false
        // until that view exists and holds one gift.
        await("the gift in the grid", () -> {
            for (int i = 0; i < total.getChildCount(); i++) {
                if (total.getChildAt(i) instanceof RecyclerView
                        && ((RecyclerView) total.getChildAt(i)).getAdapter() instanceof MatchFlipPanel.GiftAdapter) {
                    return ((RecyclerView) total.getChildAt(i)).getAdapter().getItemCount() == 1;
                }
            }
            return false;
        });
    }

    @Test
    public void peerLeavingMovesToTheNextCardAndWritesHistory() {
        connect();
        peer.leave();
        // Cleared so tearDown does not make the peer leave a second time.
        peer = null;
        await("the next card", () -> screen.verticalPager.getCurrentItem() == 1);
        try (android.database.Cursor c = context.getContentResolver().query(app.db.MatchHistoryContract.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // setUp cleared the history, so the first row is the partner that just left.
            assertEquals("sayhi_1002", c.getString(c.getColumnIndex("hino")));
        }
    }

    @Test
    public void exitInTheFirstSecondsHangsUpAndFinishes() {
        connect();
        // Resetting the timer puts the exit inside the first seconds of the call.
        screen.getTimer().reset();
        screen.findViewById(R.id.bt_exit).performClick();
        assertTrue(screen.isFinishing());
        // Either the room has dropped below two members or the peer has seen the other side leave.
        await("the room to be left", () -> server.rooms.size(room) < 2 || peer.otherLeft);
    }

    @Test
    public void homeHangsUpAndFinishes() {
        connect();
        // userLeaving is the home-button path, and it must hang up as well.
        controller.userLeaving();
        assertTrue(screen.isFinishing());
        await("the peer to see the call end", () -> peer.otherLeft);
    }

    @Test
    public void buyPointsResultIsSavedOnlyWhenPaid() {
        // Waiting for the call start's points keeps a late save from overwriting savedVersion
        // after it is read below.
        connectAndAwaitThePoints();
        screen.findViewById(R.id.bt_points).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(736, buy.requestCode);
        assertEquals("chrl.buy_pots", buy.intent.getAction());
        int points = RemoteConfig.savedVersion;
        // A cancelled purchase leaves the saved points unchanged.
        shadowOf(screen).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
        assertEquals(points, RemoteConfig.savedVersion);
        // A paid result carries the new total in "chrl.dt" and a time just ahead of now in
        // "chrl.dt2"; the total is saved and shown.
        shadowOf(screen).receiveResult(buy.intent, Activity.RESULT_OK,
                new Intent().putExtra("chrl.dt", 500).putExtra("chrl.dt2", System.currentTimeMillis() + 1));
        assertEquals(500, RemoteConfig.savedVersion);
        assertEquals("500", ((Button) screen.findViewById(R.id.bt_points)).getText().toString());
    }

    @Test
    public void flipWaitsForTheCooldownThenEndsTheCallAndMatchesAgain() {
        connect();
        ActivityUpdateListener flip = new ActivityUpdateListener(screen);
        // During the cooldown the request returns true and shows a toast mentioning seconds; after
        // 4.1 s of wall clock it returns false.
        assertTrue(flip.onFlipRequested());
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("seconds"));
        sleep(4100);
        assertTrue(!flip.onFlipRequested());

        screen.verticalPager.setCurrentItem(1, false);
        // Moving to card 1 ends the call; the next session must differ from the first room and
        // equal the room the store now holds for this user, which is why me.room is read
        // afterwards.
        await("the next match", () -> screen.getSessionId() != null && !screen.getSessionId().equals(room));
        assertEquals(me.room, screen.getSessionId());
    }

    @Test
    public void backTwiceLeavesAChat() {
        connect();
        // The same 4.1 s wait as in the flip test comes before back is pressed.
        sleep(4100);
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // The first back press only shows the press-again toast; the second one finishes the
        // screen.
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertEquals(context.getString(R.string.press_again_to_quit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void genderFilterOffersToBuyPointsOrIsSaved() {
        connectAndAwaitThePoints();
        // With 5 points, choosing list item 1 offers a purchase, and confirming opens the buy
        // action while the preference stays at 2.
        RemoteConfig.savedVersion = 5;
        screen.findViewById(R.id.bt_gender).performClick();
        ((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("chrl.buy_pots", shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        assertEquals(2, AppPreferences.getGender(context));

        // With 50 points, the same choice is saved at once as 1 and the button shows the female
        // label.
        RemoteConfig.savedVersion = 50;
        screen.findViewById(R.id.bt_gender).performClick();
        ((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
        assertEquals(1, AppPreferences.getGender(context));
        assertEquals(context.getString(R.string.gender_female), ((Button) screen.findViewById(R.id.bt_gender)).getText().toString());
    }

    @Test
    public void matchLanguageIsSavedAndShown() {
        connect();
        screen.findViewById(R.id.bt_language).performClick();
        ((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
        // Whatever language sits at list position 1 is saved, and the button shows that language's
        // name in the language itself.
        String language = AppPreferences.getMatchLanguage(context);
        java.util.Locale locale = new java.util.Locale(language);
        assertEquals(locale.getDisplayLanguage(locale), ((Button) screen.findViewById(R.id.bt_language)).getText().toString());
    }

    @Test
    public void micAndSpeakerToggle() {
        connect();
        android.widget.ImageView mic = screen.findViewById(R.id.bt_mic);
        mic.performClick();
        // The mic icon switches to its off drawable.
        assertEquals(R.drawable.img_toggle_mic_off, shadowOf(mic.getDrawable()).getCreatedFromResId());
        android.media.AudioManager audio = (android.media.AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
        // The speaker starts on: the first click turns it off and the second turns it back on.
        screen.findViewById(R.id.bt_sound_device).performClick();
        assertTrue(!audio.isSpeakerphoneOn());
        screen.findViewById(R.id.bt_sound_device).performClick();
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void peerEffectIsAppliedToItsVideo() throws Exception {
        connect();
        // An "aha" event of kind "effect" maps key "0" to the sepia effect key, and the remote
        // renderer must then hold a SepiaEffect.
        peer.send(new JSONObject().put("e", "aha").put("k", "effect")
                .put("gt", new JSONObject().put("0", context.getString(R.string.effect_key_sepia))));
        await("the effect", () -> screen.getCallController().remoteRenderer.getCurrentEffect() instanceof app.filters.SepiaEffect);
    }

    @Test
    public void broadcastsRefreshPointsWarnAndMoveOn() {
        connectAndAwaitThePoints();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(screen);
        // The points are set locally, and the broadcast alone must refresh the button to 77.
        RemoteConfig.savedVersion = 77;
        broadcasts.sendBroadcast(new Intent("aha.ptschngd"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("77", ((Button) screen.findViewById(R.id.bt_points)).getText().toString());
        // A broadcast for this room shows the hung-by-remote toast.
        broadcasts.sendBroadcast(new Intent("aha.friend.oflncel").putExtra("chrl.dt", room).putExtra("chrl.dt2", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.error_hang_by_remote), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A broadcast naming this room and sayhi_1002 with 7 in "chrl.dt5" sets the panel's like
        // count to 7.
        broadcasts.sendBroadcast(new Intent("bdy.s.up").putExtra("chrl.dt", room).putExtra("chrl.dt2", "sayhi_1002").putExtra("chrl.dt5", 7L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7L, screen.getCallController().callSession.zanCount);
        // A broadcast for this room moves the pager on to the next card.
        broadcasts.sendBroadcast(new Intent("aha.rmex").putExtra("chrl.dt", room));
        await("the next card", () -> screen.verticalPager.getCurrentItem() == 1);
    }

    @Test
    public void unreachableRoomServerEndsTheScreen() {
        Intent intent = launch();
        // The server stops after the launcher's join but before the screen starts, so the screen
        // cannot reach its room and finishes with the try-later toast.
        server.stop();
        screen = Robolectric.buildActivity(MatchFlipActivity.class, intent).setup().get();
        await("the screen to finish", () -> screen.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(context.getString(R.string.error_try_later)));
    }

    @Test
    public void chosenGiftIsPaidWithPoints() {
        connect();
        int before = me.points;
        screen.findViewById(R.id.bt_gift).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView gifts = dialog.findViewById(R.id.list);
        await("the gift grid", () -> gifts.getChildCount() > 0);
        // Choosing the first gift closes the dialog and spends one point, and the button then
        // shows the store's new count.
        gifts.getChildAt(0).performClick();
        assertTrue(!dialog.isShowing());
        await("the gift's points to be spent", () -> me.points == before - 1);
        await("the points count", () -> ((Button) screen.findViewById(R.id.bt_points)).getText().toString().equals(String.valueOf(me.points)));
    }
}
