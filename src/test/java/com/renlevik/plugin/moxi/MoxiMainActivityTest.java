/*
 * Drives MoxiMainActivity under Robolectric with launch Intents built the way the host builds
 * them, against a StandInServer whose base address each test publishes through the moxi.server
 * system property. The tests check that a launch stores the session in static config and in
 * default preferences, and that a later launch without extras restores it. They check that a
 * missing host package leads through a dialog to a market: link, and walk the history panel's
 * three pager tabs, each backed by its own content URI. Others check the back key's order of steps
 * and which call screen each action starts. Because requests answer on other threads, the helpers
 * alternate Thread.sleep with idling the main looper until a result shows or a bounded number of
 * rounds runs out.
 */
package com.renlevik.plugin.moxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.common.AppPreferences;
import app.common.RemoteConfig;
import app.data.MatchHistoryNotesContract;
import app.db.MatchHistoryContract;
import app.main.HistoryPagerAdapter;
import app.main.MatchPrefs;
import app.request.ConnectionState;
import app.request.ServerConfig;
import live.brainbattle.RankListActivity;
import provider.HistoryContract;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MoxiMainActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another test's server.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // The server must be started first, because base() is its address. The property is set
        // before any activity is built and cleared in tearDown, so it cannot leak into the next
        // test.
        System.setProperty("moxi.server", server.base());
        // Granted before the activity starts, so the application already holds the notification
        // permission when the activity's setup runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // The preferences are cached in a static; each test has a new application.
        AppPreferences.initPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so nothing built after this test can pick up the
        // address of a stopped server.
        System.clearProperty("moxi.server");
        server.stop();
    }

    /** The host's launch Intent for the test user that the stand-in knows (unpaid: no VIP flag): chrl.dt10 is the host's bare id. */
    public static Intent hostIntent(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("chrl.dt2", 1);
        intent.putExtra("chrl.dt3", "Ana");
        intent.putExtra("chrl.dt4", 0);
        // hostLaunchStoresSessionAndOpensHistoryPanel expects chrl.dt5 back as ServerConfig.rc4Key
        // and chrl.dt6 as ConnectionState.sessionKey, and expects chrl.dt6 persisted in the
        // default preferences as well.
        intent.putExtra("chrl.dt5", "K1001RC4");
        intent.putExtra("chrl.dt6", "S1001TEST");
        // Stored under chrl.dt7 in the preferences.
        // sessionCheckStoresTheBalanceOrReportsAnUnknownSession overrides it with 7 so it can see
        // RemoteConfig.savedVersion move to 100.
        intent.putExtra("chrl.dt7", 100);
        // mainScreenButtonsStartTheModes expects a non-empty file of exactly this name in
        // RemoteConfig.cacheDir.
        intent.putExtra("chrl.dt8", "moca-icon_a1001.jpg");
        intent.putExtra("chrl.dt9", "device-1001");
        // RemoteConfig.userName is expected to equal this value after a launch.
        intent.putExtra("chrl.dt10", "1001");
        intent.putExtra("chrl.dt11", 0L);
        return intent;
    }

    /** Lets the panel's slide animation run to its end. */
    private static SlidingUpPanelLayout.PanelState settle(SlidingUpPanelLayout panel) {
        // Forty rounds of 50 ms give the panel two seconds of looper time. computeScroll is called
        // by hand after each round because no draw pass runs here to call it.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            panel.computeScroll();
        }
        // The caller compares this state, so a slide that has not ended within the two seconds
        // shows up as a failed assertion.
        return panel.getPanelState();
    }

    /**
     * Registers a package under the host's name with the shadow package manager, so the activity
     * finds the host installed. Tests that skip this get the not-installed dialog instead.
     */
    private static void installHost() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.velbetro.sayhi";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void hostLaunchStoresSessionAndOpensHistoryPanel() {
        MoxiMainActivity activity = Robolectric.buildActivity(MoxiMainActivity.class,
                hostIntent("com.renlevik.plugin.moxi.history")).setup().get();

        // Each test starts with a new application, but these are statics, so they are checked
        // right after this test's own launch.
        assertEquals("1001", RemoteConfig.userName);
        assertEquals("S1001TEST", ConnectionState.sessionKey);
        assertEquals("K1001RC4", ServerConfig.rc4Key);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("S1001TEST", prefs.getString("chrl.dt6", null));
        assertEquals(100, prefs.getInt("chrl.dt7", 0));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // The history action leaves the panel EXPANDED as soon as setup returns; no settling is
        // needed here.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        // Back collapses the open panel.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Collapsing is animated, so the state is read only after settle has run the slide.
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, settle(panel));
    }

    @Test
    public void startedAgainWithoutExtrasRestoresTheSession() {
        installHost();
        // The first launch writes the session into the default preferences; the second launch
        // below has only those preferences to go on.
        Robolectric.buildActivity(MoxiMainActivity.class, hostIntent("com.renlevik.plugin.moxi.history")).setup();
        // The statics are cleared so that only state restored from the preferences can make the
        // assertions below pass.
        ConnectionState.sessionKey = null;
        RemoteConfig.userName = "";

        MoxiMainActivity activity = Robolectric.buildActivity(MoxiMainActivity.class, new Intent()).setup().get();

        assertEquals("1001", RemoteConfig.userName);
        assertEquals("S1001TEST", ConnectionState.sessionKey);
        assertNotNull(activity.findViewById(R.id.bt_start_aha));
        // The activity keeps running with the restored session instead of finishing.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void startedWithoutExtrasOrSessionSaysToLaunchFromHost() {
        // The host is installed and no launch has run in this test's new application, so no
        // session is stored. This selects the toast-and-finish case rather than the not-installed
        // dialog.
        installHost();
        MoxiMainActivity activity = Robolectric.buildActivity(MoxiMainActivity.class, new Intent()).setup().get();

        assertEquals(activity.getString(R.string.please_launch_from_sayhi), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hostNotInstalledDialogOpensTheMarket() {
        // Without installHost the host package is unknown to the package manager, which brings up
        // the not-installed dialog.
        MoxiMainActivity activity = Robolectric.buildActivity(MoxiMainActivity.class, new Intent()).setup().get();
        // The dialog is shown only after the main looper runs queued work.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.sayhi_not_installed),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        // The positive button both starts the market Intent and finishes the activity; the lines
        // below check each effect.
        dialog.findViewById(R.id.btn_positive).performClick();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
        assertTrue(activity.isFinishing());
        // The dialog is dismissed, not left showing over a finishing activity.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void hostNotInstalledDialogCancelCloses() {
        MoxiMainActivity activity = Robolectric.buildActivity(MoxiMainActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue(activity.isFinishing());
        // Null means the cancel button started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rankListLinkOpensTheRankList() {
        installHost();
        // This first launch stores a session, so the deep-link launch below, which carries no
        // extras, can restore it.
        Robolectric.buildActivity(MoxiMainActivity.class, hostIntent("com.renlevik.plugin.moxi.history")).setup();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("moxi://startapp/ranklist"));
        MoxiMainActivity activity = Robolectric.buildActivity(MoxiMainActivity.class, link).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RankListActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Inserts one row into the given content URI. Only hino, name and created vary per row; the
     * image and type 0 are the same for every row.
     */
    private static void addMatch(android.net.Uri uri, String hino, String name, long created) {
        ContentValues values = new ContentValues();
        values.put("hino", hino);
        values.put("name", name);
        values.put("created", created);
        values.put("img", "moca-icon_a1002.jpg");
        values.put("type", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    /**
     * Polls up to 50 rounds, each idling the main looper and then sleeping 100 ms, for about five
     * seconds in all. It looks for the HistoryFragment whose getHistoryType equals the pager's
     * current item and whose list already holds rows. A tab that should stay empty can never be
     * returned by it.
     */
    private static RecyclerView currentList(MoxiMainActivity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            ViewPager pager = activity.findViewById(R.id.viewpager);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof HistoryPagerAdapter.HistoryFragment
                        && ((HistoryPagerAdapter.HistoryFragment) f).getHistoryType() == pager.getCurrentItem()
                        && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(android.R.id.list);
                    if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                        // The list is measured and laid out at 480 by 800, so the RecyclerView
                        // creates child views. Callers use getChildAt(0), which has no child
                        // without this layout pass.
                        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                        list.layout(0, 0, 480, 800);
                        return list;
                    }
                }
            }
            Thread.sleep(100);
        }
        // Reached after all 50 rounds pass with no matching non-empty list.
        throw new AssertionError("history page stayed empty");
    }

    @Test
    public void historyPanelShowsSelectsDeletesAndOpensProfiles() throws Exception {
        // The database helpers are singletons that keep the rows of earlier tests: start from empty histories.
        for (Uri table : new Uri[]{MatchHistoryNotesContract.CONTENT_URI, MatchHistoryContract.CONTENT_URI, HistoryContract.CONTENT_URI}) {
            RuntimeEnvironment.getApplication().getContentResolver().delete(table, null, null);
        }
        // Expected counts follow from the rows: the two notes rows make tab 0 show 2. The single
        // MatchHistoryContract row makes tab 1 show 1. The single HistoryContract row (Dana,
        // sayhi_1004) makes tab 2 show 1.
        addMatch(MatchHistoryNotesContract.CONTENT_URI, "sayhi_1002", "Ben", 1000L);
        addMatch(MatchHistoryNotesContract.CONTENT_URI, "sayhi_1003", "Chen", 2000L);
        addMatch(MatchHistoryContract.CONTENT_URI, "sayhi_1005", "Emre", 3000L);
        addMatch(HistoryContract.CONTENT_URI, "sayhi_1004", "Dana", 4000L);
        MoxiMainActivity activity = Robolectric.buildActivity(MoxiMainActivity.class,
                hostIntent("com.renlevik.plugin.moxi.history")).setup().get();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        ViewPager pager = activity.findViewById(R.id.viewpager);

        // each tab lists its own mode's matches
        RecyclerView aha = currentList(activity);
        assertEquals(2, aha.getAdapter().getItemCount());
        pager.setCurrentItem(1);
        assertEquals(1, currentList(activity).getAdapter().getItemCount());
        pager.setCurrentItem(2);
        // The list is fetched again after each setCurrentItem, because currentList matches
        // fragments against the pager's current item.
        RecyclerView battle = currentList(activity);
        assertEquals(1, battle.getAdapter().getItemCount());

        // a tap opens that mode's profile of the user
        battle.getChildAt(0).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(live.brainbattle.ProfileOthersNewActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("sayhi_1004", profile.getStringExtra("chrl.dt"));

        // long press selects; select all and remove empties the aha tab
        pager.setCurrentItem(0);
        aha = currentList(activity);
        // The long press enters selection mode; the looper is idled before the edit bar's
        // visibility is checked.
        aha.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_edit).getVisibility());
        // presenter is private, so it is read by reflection and cast to BottomPanelController. The
        // menu listener below must act on this same controller that holds the selection.
        java.lang.reflect.Field field = MoxiMainActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        app.main.BottomPanelController controller = (app.main.BottomPanelController) field.get(activity);
        // Menu clicks go straight to an EditMenuItemListener on that controller. Select-all must
        // come first, so that remove-selected covers both rows.
        new EditMenuItemListener(controller).onMenuItemClick(new RoboMenuItem(R.id.menu_select_all));
        new EditMenuItemListener(controller).onMenuItemClick(new RoboMenuItem(R.id.menu_remove_selected));
        // The provider is queried directly, to show the rows were deleted and not only hidden from
        // the list.
        android.database.Cursor left = activity.getContentResolver().query(MatchHistoryNotesContract.CONTENT_URI,
                null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();
        // The edit bar is expected to close once the removal has run.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_edit).getVisibility());

        // back: first ends a selection, then closes the panel
        pager.setCurrentItem(1);
        // Tab 1 still holds Emre's row, so a new selection can start there.
        currentList(activity).getChildAt(0).performLongClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only ends the selection and is consumed. The panel is read without
        // settle, because it is expected not to move.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_edit).getVisibility());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        // With no selection left, the same key now collapses the panel, which animates, so settle
        // runs first.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, settle(panel));
    }

    /** The next screen the activity starts; requests answer in the background. */
    private static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        // Up to 100 rounds of idling and 100 ms sleeps, about ten seconds, for an activity to be
        // started after a background request answers. getNextStartedActivity consumes the Intent,
        // so each call returns the next one in order.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing was started");
    }

    @Test
    public void ahaModeShowsTheHintOnceThenStartsTheAhaCall() throws Exception {
        MoxiMainActivity activity = Robolectric.buildActivity(MoxiMainActivity.class,
                hostIntent("com.renlevik.plugin.moxi.n")).setup().get();
        // The one-time hint dialog appears only after the main looper runs.
        ShadowLooper.idleMainLooper();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // button1 is the dialog's positive button. After it, MatchPrefs must no longer report the
        // match as unset, and that stored flag is what keeps the hint from showing again.
        hint.findViewById(android.R.id.button1).performClick();
        assertTrue(!MatchPrefs.isMatchUnset(activity));

        Intent call = nextStarted(activity);
        assertEquals(live.aha.chat.MatchFlipActivityApp.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", false));
        // the call screen's result closes the host-started entry
        shadowOf(activity).receiveResult(call, android.app.Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alohaModeStartsTheAlohaCall() throws Exception {
        MoxiMainActivity activity = Robolectric.buildActivity(MoxiMainActivity.class,
                hostIntent("com.renlevik.plugin.moxi.alohanow")).setup().get();
        Intent call = nextStarted(activity);
        assertEquals(live.alohanow.MatchFlipActivity.class.getName(), call.getComponent().getClassName());
    }

    @Test
    public void battleModeStartsTheBattleCall() throws Exception {
        MoxiMainActivity activity = Robolectric.buildActivity(MoxiMainActivity.class,
                hostIntent("com.renlevik.plugin.moxi.brainbattle")).setup().get();
        Intent call = nextStarted(activity);
        assertEquals(live.brainbattle.MatchFlipActivityApp.class.getName(), call.getComponent().getClassName());
    }

    @Test
    public void mainScreenButtonsStartTheModes() throws Exception {
        // The history action keeps the main screen up, so its buttons can be clicked.
        MoxiMainActivity activity = Robolectric.buildActivity(MoxiMainActivity.class,
                hostIntent("com.renlevik.plugin.moxi.history")).setup().get();
        // own hearts: five hearts, full or empty
        android.graphics.drawable.Drawable hearts = ((android.widget.ImageView) activity.findViewById(R.id.iv_hearts)).getDrawable();
        // Five layers, one per heart, whether each is drawn full or empty.
        assertEquals(5, ((android.graphics.drawable.LayerDrawable) hearts).getNumberOfLayers());
        // Each click is followed by nextStarted, so every started Intent is consumed in order
        // before the next click.
        activity.findViewById(R.id.bt_start_aloha).performClick();
        assertEquals(live.alohanow.MatchFlipActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.bt_start_10s).performClick();
        assertEquals(live.brainbattle.MatchFlipActivityApp.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.iv_avatar).performClick();
        assertEquals(MoxiMyProfileActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // from the history screen a call's result leaves the main screen open
        assertTrue(!activity.isFinishing());
        // the own avatar, fetched by its bucket_file name
        assertTrue(new java.io.File(RemoteConfig.cacheDir, "moca-icon_a1001.jpg").length() > 0);
    }

    @Test
    public void sessionCheckStoresTheBalanceOrReportsAnUnknownSession() throws Exception {
        Intent launch = hostIntent("com.renlevik.plugin.moxi.history");
        // Launching with 7 instead of hostIntent's 100 lets the loop below see the check write a
        // new value.
        launch.putExtra("chrl.dt7", 7);
        MoxiMainActivity activity = Robolectric.buildActivity(MoxiMainActivity.class, launch).setup().get();
        // Waits up to 50 rounds, about five seconds, while savedVersion still holds 7. A value
        // still at 7 then fails the assertion against the 100 expected after the check.
        for (int i = 0; i < 50 && RemoteConfig.savedVersion == 7; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(100, RemoteConfig.savedVersion);

        // Same Intent with an unknown session key. This second launch is expected to show the
        // not-connected toast instead of storing a balance.
        launch.putExtra("chrl.dt6", "EXPIRED");
        activity = Robolectric.buildActivity(MoxiMainActivity.class, launch).setup().get();
        // Polls until any toast appears, for up to 50 rounds.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(R.string.error_not_connected), ShadowToast.getTextOfLatestToast());
    }
}
