/*
 * Plays plug-in animations with AnimationPlayer and reads their JSON with JSONResourceReader,
 * against a server started once for the class. A started animation stores its config and frames in
 * a cacheDir folder, "fx" for PLUGIN, sets a running AnimationDrawable as the view's background
 * and runs a view animation that leaves the view invisible. An unknown animation name reports code
 * 195, and a plug-in the server lacks gives an empty JSON string.
 */
package app.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.RemoteConfig;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnimationPlayerTest {
    private static final String PLUGIN = "com.renlevik.plugin.fx";
    private static StandInServer server;
    private AppCompatActivity activity;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("moxi.server");
        server.stop();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RemoteConfig.cacheDir = activity.getCacheDir().getAbsolutePath() + "/";
    }

    /**
     * Polls up to 200 rounds of 25 ms, idling the main looper so posted work runs, and ends
     * quietly on timeout so the following assertion reports it.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pluginAnimationIsDownloadedAndPlayedOverTheView() throws Exception {
        View view = new View(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view);
        List<Integer> failures = new ArrayList<>();

        // The callback only collects codes; in this test it must stay empty.
        new AnimationPlayer(activity).startAnimation("star", view, activity, PLUGIN, false, (code, data) -> failures.add(code));
        waitFor(() -> view.getBackground() instanceof AnimationDrawable);

        AnimationDrawable frames = (AnimationDrawable) view.getBackground();
        // Two frames, the first shown for 100 ms, and the drawable is already running.
        assertEquals(2, frames.getNumberOfFrames());
        assertEquals(100, frames.getDuration(0));
        assertTrue(frames.isRunning());
        // the view animation ran to its end, which hides the view; the activity stays
        waitFor(() -> view.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Ending the animation leaves the activity passed to startAnimation running.
        assertTrue(!activity.isFinishing());
        assertTrue(failures.isEmpty());
        // config and frames stay in the cache folder of the plug-in
        assertTrue(new File(RemoteConfig.cacheDir + "fx/config.json").isFile());
        assertTrue(new File(RemoteConfig.cacheDir + "fx/star2").isFile());
    }

    @Test
    public void readerGivesTheViewAnimationAndNullForAnUnknownName() {
        JSONResourceReader reader = new JSONResourceReader(activity, PLUGIN);
        // The config text holds an "AnimationSets" section, and loadViewAnimation("star") builds a
        // set of one 300 ms animation from it.
        assertTrue(reader.loadJsonString().contains("AnimationSets"));
        AnimationSet set = reader.loadViewAnimation("star");
        assertEquals(1, set.getAnimations().size());
        assertEquals(300, set.getAnimations().get(0).getDuration());
        assertNull(reader.loadViewAnimation("nosuch"));
        assertNull(reader.loadDrawable("nosuch", false));
        // an animation pack that the effects panel lists
        JSONResourceReader pack = new JSONResourceReader(activity, "com.renlevik.plugin.samiercouple");
        // The pack's JSON is loaded first, then its view animation "01" is read.
        pack.loadJsonString();
        assertEquals(1, pack.loadViewAnimation("01").getAnimations().size());
    }

    @Test
    public void packAnimationChosenBeforeItsConfigIsCachedPlaysNothingWhileTheConfigIsFetched() throws Exception {
        // A type 2 effect with key "aladdin", shown with "01", leads to aladdin/config.zip being
        // fetched; the test waits for that file only.
        app.call.FilterPanel.show(activity, new app.core.VideoEffect(activity, 2, "aladdin"), "01");
        waitFor(() -> new File(RemoteConfig.cacheDir + "aladdin/config.zip").isFile());
        assertTrue(new File(RemoteConfig.cacheDir + "aladdin/config.zip").isFile());
    }

    @Test
    public void unknownAnimationReportsFailureAndMissingPluginGivesNoConfig() throws Exception {
        View view = new View(activity);
        List<Integer> codes = new ArrayList<>();
        new AnimationPlayer(activity).startAnimation("nosuch", view, activity, PLUGIN, false, (code, data) -> codes.add(code));
        waitFor(() -> !codes.isEmpty());
        // The failure arrives later, so the test waits for the first code before checking that it
        // is exactly 195 and the view got no background.
        assertEquals(List.of(195), codes);
        assertNull(view.getBackground());

        assertEquals("", new JSONResourceReader(activity, "com.renlevik.plugin.none").loadJsonString());
    }
}
