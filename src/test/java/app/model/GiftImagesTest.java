/*
 * Tests that a received gift's image is fetched from the StandInServer, written to the cache
 * folder under the md5 of its file name, and then drawn into a list cell. Each test builds a gift
 * from a JSON message and binds it to a cell that holds an ImageView over a ProgressBar. It then
 * waits on a latch that the load callback counts down, checks the cache file, and binds a second
 * time to see the image shown. The static download map, the GiftCache singleton, the server system
 * property, the cache folder and the CDN host are global state, so they are reset before each test
 * and the property is cleared after.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.common.RemoteConfig;
import app.filters.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import ui.GiftCache;

/** Gift images of both call screens: fetched from the CDN, cached as a file, shown in the list cell. */
@RunWith(RobolectricTestRunner.class)
public class GiftImagesTest {
    /**
     * A fresh empty folder per test, so a file left by another test can't make a fetch look
     * successful.
     */
    @Rule
    public TemporaryFolder cache = new TemporaryFolder();
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A gift that an earlier test tried to load stays in the static caches, and is never fetched again.
        Field tried = GiftImage.class.getDeclaredField("downloadedBytes");
        // The map is a private static field reached by reflection; if it is renamed,
        // getDeclaredField throws NoSuchFieldException and every test fails here in setUp.
        tried.setAccessible(true);
        ((Map<?, ?>) tried.get(null)).clear();
        // Dropping the singleton reference keeps an earlier test's cache object from being reused.
        GiftCache.instance = null;
        server = StandInServer.start();
        // The request code reads the server base from this property, so it must be set before any
        // gift loads.
        System.setProperty("moxi.server", server.base());
        // Downloaded images land here, in the temporary folder, where the tests look for them by
        // md5 name.
        RemoteConfig.cacheDir = cache.getRoot().getAbsolutePath();
        // the Application prefixes the CDN hosts with http:// once per start (once per test here)
        RemoteConfig.cdnHostQuaternary = "http://cdn4.example/";
        // setup() drives the activity through create, start and resume so it can serve as the
        // Context for views and loaders.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("moxi.server");
    }

    /**
     * Child 0 is the image and child 1 the spinner; assertLoading and assertShown read the
     * children by these indexes, so the order of addView matters.
     */
    private FrameLayout cell() {
        FrameLayout cell = new FrameLayout(activity);
        cell.addView(new ImageView(activity));
        cell.addView(new ProgressBar(activity));
        return cell;
    }

    /**
     * Only "d" varies between tests; for "3" the gift's file name becomes g-st_3.
     */
    private static JSONObject received(String id) throws Exception {
        return new JSONObject().put("d", id).put("f", "Ana").put("num", 2).put("ts", 1700000000000L);
    }

    /**
     * Loading means the spinner is visible and the image has no background yet.
     */
    private static void assertLoading(FrameLayout cell) {
        assertEquals(View.VISIBLE, cell.getChildAt(1).getVisibility());
        assertNull(cell.getChildAt(0).getBackground());
    }

    /**
     * Shown means the spinner is gone and the image carries a background drawable, which is where
     * the loaded picture is expected.
     */
    private static void assertShown(FrameLayout cell) {
        assertEquals(View.GONE, cell.getChildAt(1).getVisibility());
        assertNotNull(cell.getChildAt(0).getBackground());
    }

    @Test
    public void ahaGiftIsFetchedCachedAndShown() throws Exception {
        Gift gift = Gift.fromJson(activity, received("3"));
        assertEquals("g-st_3", gift.image.getFileName());
        assertEquals(5, GiftImage.getGiftPrice(activity, gift.image.getFileName()));
        FrameLayout cell = cell();
        CountDownLatch done = new CountDownLatch(1);
        // The callback ignores code and info and only counts down, so the latch says the load
        // ended, not that it succeeded; the cache-file check proves success.
        gift.image.loadInto(activity, cell, (code, info) -> done.countDown());
        // Checked straight after the call: the fetch runs off this thread, so the cell must still
        // be loading.
        assertLoading(cell);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(new File(RemoteConfig.cacheDir, AppUtils.md5("g-st_3")).length() > 0);

        // No callback this time: with the file cached, the image is expected to be shown before
        // this call returns.
        gift.image.loadInto(activity, cell, null);
        assertShown(cell);
    }

    @Test
    public void alohaGiftIsFetchedCachedAndShown() throws Exception {
        // Written in full because the plain name Gift here means the class in this package.
        app.buddy.Gift gift = app.buddy.Gift.fromJson(activity, received("4"));
        // The received message carries no category, and this gift reports -1.
        assertEquals(-1, gift.categoryId);
        FrameLayout cell = cell();
        CountDownLatch done = new CountDownLatch(1);
        // bindView follows the same cell contract as loadInto above.
        gift.photo.bindView(activity, cell, (code, info) -> done.countDown());
        assertLoading(cell);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(new File(RemoteConfig.cacheDir, AppUtils.md5("g-st_4")).length() > 0);

        gift.photo.bindView(activity, cell, null);
        assertShown(cell);
    }

    @Test
    public void aGiftTheServerLacksKeepsLoadingAndIsNotReported() throws Exception {
        Gift gift = Gift.fromJson(activity, received("99"));
        // The price lookup gives 0 for a file name it doesn't know, unlike 5 for g-st_3.
        assertEquals(0, GiftImage.getGiftPrice(activity, "g-st_99"));
        FrameLayout cell = cell();
        CountDownLatch done = new CountDownLatch(1);
        gift.image.loadInto(activity, cell, (code, info) -> done.countDown());
        // Two seconds without a callback counts as never reported; no reply is expected, so the
        // wait is kept short.
        assertFalse(done.await(2, TimeUnit.SECONDS));
        // A failed fetch must leave no file under the md5 name.
        assertFalse(new File(RemoteConfig.cacheDir, AppUtils.md5("g-st_99")).exists());
        assertLoading(cell);
    }
}
