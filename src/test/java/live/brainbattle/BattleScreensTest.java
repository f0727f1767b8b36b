/*
 * Covers the brainbattle screens other than the match itself, run under Robolectric against a
 * StandInServer reached through the moxi.server property. setUp sets the static session key,
 * cipher key, cache directory and user name, and takes user sayhi_1001 from the server's Store. It
 * also calls the shared forgetBattles helper before each test; tearDown stops the server. Dialogs
 * are driven through ShadowDialog, the host app's plug-in service is answered by a local binder
 * that Robolectric binds, and await polls, because the screens load from the server
 * asynchronously.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static live.brainbattle.MatchFlipActivityAppTest.await;
import static live.brainbattle.MatchFlipActivityAppTest.forgetBattles;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.battle.BuddySync;
import app.battle.NotEnoughPointsDialog;
import app.common.ITaskCallback;
import app.common.RemoteConfig;
import app.request.ConnectionState;
import app.request.ServerConfig;
import app.theme.PlugInService;
import standin.StandInServer;
import standin.Store;

/** The battle's other screens: hearts and points prompts, the level and rank lists, the quiz against the bot. */
@RunWith(RobolectricTestRunner.class)
public class BattleScreensTest {
    private StandInServer server;
    private Application app;
    private Store.User me;

    @Before
    public void setUp() {
        server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
        app = RuntimeEnvironment.getApplication();
        ConnectionState.sessionKey = "S1001TEST";
        ServerConfig.rc4Key = "K1001RC4";
        RemoteConfig.cacheDir = app.getCacheDir().getPath();
        // Set to 1001, the same number as the Store user sayhi_1001, whose hearts the first test
        // checks.
        RemoteConfig.userName = "1001";
        me = server.store.users.get("sayhi_1001");
        forgetBattles(app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("moxi.server");
    }

    @Test
    public void noHeartsPromptRecoversHeartsForPointsOrOffersPoints() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-slot array lets the lambda record the result code; -1 means no callback has come
        // yet.
        int[] code = {-1};
        // The two savedVersion values lead to the two outcomes checked here: with 100 the positive
        // button gives code 0 and hearts back to 5, and with 99 it gives NotEnoughPointsDialog.
        RemoteConfig.savedVersion = 100;
        ReportDialogHelper.showPointsPrompt(host, (c, data) -> code[0] = c);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await("the hearts to be recovered", () -> code[0] == 0);
        // The server's Store record is checked, so the recovery must have gone through a request,
        // not only the screen.
        assertEquals(5, me.hearts);

        RemoteConfig.savedVersion = 99;
        ReportDialogHelper.showPointsPrompt(host, (c, data) -> code[0] = c);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotEnoughPointsDialog);
        ShadowDialog.getLatestDialog().cancel();
        // The cancel handling runs on the main looper, so the looper is idled before the host is
        // checked for finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }

    @Test
    public void levelListShowsTheLevelsReachedAndTheNext() {
        // The best result is recorded before the screen opens; with recordBest(2, 3, now) the
        // header must read level 4 and the list must hold 5 items.
        BuddySync.recordBest(2, 3, System.currentTimeMillis());
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
        assertEquals(levels.getString(R.string.level_n, "4"), ((TextView) levels.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(5, ((RecyclerView) levels.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void rankListShowsTheRankingWithTheHostsBuddies() throws Exception {
        // Installing a package named com.velbetro.sayhi gives the rank screen an installed host to
        // bind to.
        PackageInfo host = new PackageInfo();
        host.packageName = "com.velbetro.sayhi";
        shadowOf(app.getPackageManager()).installPackage(host);
        // Holds the request Bundle the screen sends, so it can be checked once the ranking shows.
        Bundle[] asked = new Bundle[1];
        PlugInService.Stub service = new PlugInService.Stub() {
            {
                // attachInterface registers this object under that descriptor, so
                // queryLocalInterface on the binder returns the object itself and no parceling is
                // needed.
                attachInterface(this, "com.melrabex.chatroulette.plugin.IPlugInServicePlus");
            }

            @Override
            public Bundle sendRequest(Bundle request, ITaskCallback callback) {
                asked[0] = request;
                try {
                    JSONArray buddies = new JSONArray();
                    // Each id in chrl.dt2 is looked up as sayhi_ plus the id and answered with h,
                    // n and g fields; an id missing from the Store fails inside the try and is
                    // rethrown as a RuntimeException.
                    for (String id : request.getStringArray("chrl.dt2")) {
                        Store.User user = server.store.users.get("sayhi_" + id);
                        buddies.put(new JSONObject().put("h", id).put("n", user.name).put("g", user.gender));
                    }
                    // The reply goes through the callback with code 0, not through the returned
                    // Bundle, which is null.
                    callback.onTaskUpdate(0, buddies.toString());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return null;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        // Robolectric hands this local object to any bindService for this action and package, so
        // no service has to run.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.renlevik.roulette.plug.plus").setPackage("com.velbetro.sayhi"),
                new ComponentName("com.velbetro.sayhi", "PlugInService"), service);
        RankListActivity ranks = Robolectric.buildActivity(RankListActivity.class).setup().get();
        // The name being waited for sits at child 1 of child 1 of rank_header and fills in only
        // after the buddies reply arrives.
        ViewGroup first = (ViewGroup) ((ViewGroup) ranks.findViewById(R.id.rank_header)).getChildAt(1);
        await("the ranking", () -> "Chen".contentEquals(((TextView) first.getChildAt(1)).getText()));
        assertEquals("getbdylist", asked[0].getString("com.melrabex.action"));
        assertEquals(2, ((RecyclerView) ranks.findViewById(android.R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void instantQuizScoresTheRightAnswerAndStopsAtTheDailyLimit() throws Exception {
        MainActivityInstant quiz = Robolectric.buildActivity(MainActivityInstant.class).setup().get();
        TextView text = quiz.findViewById(R.id.tv_question);
        JSONObject[] q = new JSONObject[1];
        // The shown text is matched against the Store's questions to find which one was asked, and
        // so which answer is right.
        await("a question", () -> {
            for (JSONObject o : server.store.questions) if (o.optString("q").contentEquals(text.getText())) q[0] = o;
            return q[0] != null;
        });
        // Advances the main looper by 2 seconds of clock time, so steps timed before answering
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // r indexes into the a array to give the right answer's text, which is then matched
        // against the four button labels to choose the click.
        String right = q[0].getJSONArray("a").getString(q[0].getInt("r"));
        for (int id : new int[]{R.id.bt_answer_a, R.id.bt_answer_b, R.id.bt_answer_c, R.id.bt_answer_d}) {
            Button b = quiz.findViewById(id);
            if (right.contentEquals(b.getText())) b.performClick();
        }
        TextView mine = quiz.findViewById(R.id.tv_score_right);
        await("my score", () -> !"0".contentEquals(mine.getText()));

        // With the Store's questions emptied, a fresh quiz screen is expected to show the
        // error_daily_limit_reached dialog.
        server.store.questions.clear();
        MainActivityInstant limited = Robolectric.buildActivity(MainActivityInstant.class).setup().get();
        await("the daily limit", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && limited.getString(R.string.error_daily_limit_reached).contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText()));
    }

    @Test
    public void anotherPlayersProfileLoadsAndOpensTheChatInTheHostApp() {
        Intent open = new Intent(app, ProfileOthersNewActivity.class).putExtra("chrl.dt", "sayhi_1002");
        ProfileOthersNewActivity profile = Robolectric.buildActivity(ProfileOthersNewActivity.class, open).setup().get();
        TextView level = profile.findViewById(R.id.tv_level);
        // The level shown is the Store's level plus one, written as "Lv n"; waiting for it also
        // waits for the profile reply.
        await("the profile", () -> ("Lv " + (server.store.users.get("sayhi_1002").level + 1)).contentEquals(level.getText()));
        assertEquals("Ben", ((TextView) profile.findViewById(R.id.tv_title)).getText().toString());
        profile.findViewById(R.id.bt_start_chat).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult chat = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("sayhi://chat/sayhi_1002", chat.intent.getDataString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void profileLinksOpenEachModesProfileWithThePlayersData() throws Exception {
        // Each row holds a link, the activity class the manifest should resolve it to, and the
        // title expected: "B**" for the two chat-mode profiles and "Ben" for this package's.
        String[][] links = {{"https://profiles.example/p/1002", live.alohanow.ProfileOthersNewActivity.class.getName(), "B**"},
                {"http://app.example/p/1002", live.aha.chat.ProfileOthersNewActivity.class.getName(), "B**"},
                {"https://quizapp.example/p/1002", ProfileOthersNewActivity.class.getName(), "Ben"}};
        for (String[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link[0])).addCategory(Intent.CATEGORY_BROWSABLE);
            // Checks that the manifest's intent filters choose this class for ACTION_VIEW with
            // CATEGORY_BROWSABLE; the link is the failure message.
            assertEquals(link[0], link[1], app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            android.app.Activity profile = Robolectric.buildActivity((Class<android.app.Activity>) Class.forName(link[1]),
                    view.setClassName(app, link[1])).setup().get();
            TextView title = profile.findViewById(R.id.tv_title);
            await(link[0], () -> link[2].contentEquals(title.getText()));
            if (profile instanceof ProfileOthersNewActivity) {
                // Only this package's profile shows a level; "Lv 6" means the Store holds level 5
                // for sayhi_1002, by the plus-one rule checked above.
                assertEquals("Lv 6", ((TextView) profile.findViewById(R.id.tv_level)).getText().toString());
            }
        }
    }
}
