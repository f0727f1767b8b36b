/*
 * Runs Buddy.loadAvatar and app.model.Buddy.loadCircleAvatar against a server started for each
 * test, with RemoteConfig.cacheDir in a temporary folder. A first call leaves a drawable that is
 * not round and reports through its callback once the fetch ends. A repeat call, with the file
 * cached, shows a CircularBitmapDrawable at once. A name the server lacks reports code 195, writes
 * no file and leaves the view without a round drawable.
 */
package app.buddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import app.common.RemoteConfig;
import app.core.BitmapCache;
import app.ui.CircularBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import ui.GiftCache;

/** Buddy avatars of both call screens: placeholder first, fetched into the cache, then shown round. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    @Rule
    public TemporaryFolder cache = new TemporaryFolder();
    private StandInServer server;
    private Activity activity;
    private ImageView view;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // The property holds the server's base address during the test and is cleared in tearDown,
        // so later tests do not see it.
        System.setProperty("moxi.server", server.base());
        RemoteConfig.cacheDir = cache.getRoot().getAbsolutePath();
        // evictAll clears entries left by earlier tests in this shared static cache, so a first
        // load here does not find its avatar already in memory.
        BitmapCache.bitmapCache.evictAll();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new ImageView(activity);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("moxi.server");
    }

    @Test
    public void alohaAvatarIsFetchedCachedAndShown() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Buddy.loadAvatar(activity, GiftCache.getInstance(), view, "moca-icon_avatar1", 0, (code, key) -> done.countDown(), true);
        assertFalse(view.getDrawable() instanceof CircularBitmapDrawable);
        // The latch bounds the wait to ten seconds; after it the file sits in cacheDir under the
        // avatar name itself.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(new File(RemoteConfig.cacheDir, "moca-icon_avatar1").length() > 0);

        // No callback is passed, and the check follows at once: the cached file is enough for the
        // round drawable to be set synchronously.
        Buddy.loadAvatar(activity, GiftCache.getInstance(), view, "moca-icon_avatar1", 0, null, true);
        assertTrue(view.getDrawable() instanceof CircularBitmapDrawable);
    }

    @Test
    public void ahaAvatarIsFetchedCachedAndShown() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Starts at -1 so a code that was never set differs from both 0 and 195.
        final int[] result = {-1};
        app.model.Buddy.loadCircleAvatar(activity, view, "moca-icon_avatar1", 0, (code, key) -> {
            result[0] = code;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, result[0]);
        app.model.Buddy.loadCircleAvatar(activity, view, "moca-icon_avatar1", 0, null);
        assertTrue(view.getDrawable() instanceof CircularBitmapDrawable);
    }

    @Test
    public void anAvatarTheServerLacksReportsFailureAndKeepsThePlaceholder() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        final int[] result = {-1};
        Buddy.loadAvatar(activity, GiftCache.getInstance(), view, "moca-icon_nobody", 0, (code, key) -> {
            result[0] = code;
            done.countDown();
        }, false);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(195, result[0]);
        assertFalse(new File(RemoteConfig.cacheDir, "moca-icon_nobody").exists());
        assertFalse(view.getDrawable() instanceof CircularBitmapDrawable);
    }
}
