/*
 * Robolectric checks of the plug-in's secondary screens: the own profile, the VIP list, the About
 * screen with its web pages, the unread-message hint and the animation screen. Each screen is
 * built directly rather than through MoxiMainActivity. Each test starts a StandInServer and
 * publishes its base address in the moxi.server property before building anything. Where work
 * finishes off the main thread, tests alternate short sleeps with idling the main looper, up to a
 * fixed number of rounds.
 */
package com.renlevik.plugin.moxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.AnimShowActivity;
import com.velbetro.sayhi.SafetyTipsActivity;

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

import live.brainbattle.RankListActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MoxiScreensTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // The server starts before the property is set, because the property holds its base
        // address.
        server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
    }

    @After
    public void tearDown() {
        System.clearProperty("moxi.server");
        server.stop();
    }

    @Test
    public void ownProfileShowsTheLevelAndOpensVipAndRankList() throws Exception {
        // The session and key are set straight in the statics, since no host launch runs here to
        // set them.
        app.request.ConnectionState.sessionKey = "S1001TEST";
        app.request.ServerConfig.rc4Key = "K1001RC4";
        MoxiMyProfileActivity activity = Robolectric.buildActivity(MoxiMyProfileActivity.class).setup().get();
        TextView level = activity.findViewById(R.id.tv_level);
        // Waits up to 50 rounds of 100 ms for the level text to be filled in after the profile
        // request answers.
        for (int i = 0; i < 50 && level.getText().length() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(level.getText().toString().startsWith("Lv "));
        activity.findViewById(R.id.bt_vip).performClick();
        // getNextStartedActivity consumes the Intent, so the rank-list check below sees only the
        // second click.
        assertEquals(MoxiVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.bt_rank_list).performClick();
        assertEquals(RankListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipScreenListsTheFiveVipFeatures() {
        MoxiVipActivity activity = Robolectric.buildActivity(MoxiVipActivity.class).setup().get();
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Exactly five rows are expected in the VIP feature list.
        assertEquals(5, list.getAdapter().getItemCount());
        MenuItem home = new RoboMenuItem(android.R.id.home);
        // The toolbar's home item is expected to finish the screen.
        activity.onOptionsItemSelected(home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutOpensTermsAndHelpPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.about_aha), ((Toolbar) about.findViewById(R.id.toolbar)).getTitle().toString());
        about.findViewById(R.id.bt_terms).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(SafetyTipsActivity.class.getName(), terms.getComponent().getClassName());
        // The page address travels in the chrl.dt extra to SafetyTipsActivity.
        assertEquals("http://www.site.example/privacy_policy.html", terms.getStringExtra("chrl.dt"));
        about.findViewById(R.id.bt_help).performClick();
        assertEquals("http://www.site.example/help.html", shadowOf(about).getNextStartedActivity().getStringExtra("chrl.dt"));

        // The Intent captured from About is replayed into SafetyTipsActivity, so the page loads
        // the same address.
        SafetyTipsActivity page = Robolectric.buildActivity(SafetyTipsActivity.class, terms).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The loaded URL carries a lan=en query parameter added to the passed address.
        // Robolectric's default locale is English.
        assertEquals("http://www.site.example/privacy_policy.html?lan=en", shadowOf(web).getLastLoadedUrl());
        assertEquals(about.getString(R.string.sign_up_term_button), page.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void unreadHintCountsIgnoredMessages() {
        // Passes 3 in chrl.dt; the negative button is expected to store that same number under
        // uNCnt.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HintDialogActivity.class).putExtra("chrl.dt", 3);
        HintDialogActivity activity = Robolectric.buildActivity(HintDialogActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.notif_new_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The looper is idled after the click so the work it posts runs before the preference is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("uNCnt", 0));
        assertTrue(activity.isFinishing());

        // With no chrl.dt extra, the activity is expected to finish at once without a dialog.
        HintDialogActivity none = Robolectric.buildActivity(HintDialogActivity.class).setup().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void animationScreenWithoutTemplateCloses() {
        AnimShowActivity activity = Robolectric.buildActivity(AnimShowActivity.class).setup().get();
        // 400 ms of looper time is enough for the activity to finish when no template is given.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void animationScreenPlaysThePluginsAnimationThenCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimShowActivity.class)
                .putExtra(Intent.EXTRA_TEMPLATE, "fx_star");
        AnimShowActivity activity = Robolectric.buildActivity(AnimShowActivity.class, intent).setup().get();
        android.view.View view = activity.findViewById(R.id.iv_anim_show);
        // Up to 200 rounds of 25 ms for the view's background to become an AnimationDrawable,
        // which happens after loading finishes off the main thread.
        for (int i = 0; i < 200 && !(view.getBackground() instanceof android.graphics.drawable.AnimationDrawable); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals(2, ((android.graphics.drawable.AnimationDrawable) view.getBackground()).getNumberOfFrames());
        // After the animation has been set, the screen is expected to finish on its own within the
        // same bound.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(activity.isFinishing());
    }
}
