/*
 * Tests CountryAdapter.loadCountryList and AppUtils.loadFlagIcon against a server started once for
 * the class. The list call fills the codes and English names before it returns, then fills the
 * localized map after a fetch that it stores in a file named for the language. The next call reads
 * that file and calls back at once, while a failed language fetch stores nothing. Flags are
 * fetched into cacheDir under an md5 name and set as the start compound drawable.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CountryAdapterTest {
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
        // The default locale picks which language file is asked for, so it is reset to English
        // before each test; the second test sets its own.
        Locale.setDefault(Locale.ENGLISH);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RemoteConfig.cacheDir = activity.getCacheDir().getAbsolutePath() + "/";
        // A url whose download failed in an earlier test stays in this static set and is never fetched again.
        AppUtils.pendingUrls.clear();
    }

    /**
     * Polls done up to 200 times with 25 ms sleeps, about 5 seconds, idling the main looper each
     * round so work posted to it runs; on timeout it returns quietly and the next assertion
     * reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void countryListComesFromTheAssetAndNamesFromTheServerThenFromTheCache() throws Exception {
        ArrayList<String> codes = new ArrayList<>();
        HashMap<String, String> names = new HashMap<>();
        HashMap<String, String> localized = new HashMap<>();
        CountDownLatch loaded = new CountDownLatch(1);
        CountryAdapter.loadCountryList(activity, codes, names, localized, (code, data) -> loaded.countDown());
        // These asserts come before the latch is awaited, so the codes and English names are in
        // place when loadCountryList returns.
        assertEquals("US", codes.get(0));
        assertEquals("Germany", names.get("DE"));
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        assertEquals("United States", localized.get("US"));
        // The fetched names are stored in a file named for the language code, here "en".
        assertTrue(new File(RemoteConfig.cacheDir, "en").isFile());

        // the next load reads the cached names at once, without the server
        HashMap<String, String> again = new HashMap<>();
        List<Integer> calls = new ArrayList<>();
        CountryAdapter.loadCountryList(activity, codes, names, again, (code, data) -> calls.add(code));
        // calls is read right after the call with no wait, so the single callback with code 0 came
        // synchronously from the cached file.
        assertEquals(List.of(0), calls);
        assertEquals("Germany", again.get("DE"));
        assertEquals(16, codes.size());
    }

    @Test
    public void missingLanguageFileLeavesNamesEmptyAndAllowsAnotherTry() throws Exception {
        // The server has no "xx" file: the callback still arrives, the map stays empty and no "xx"
        // file is written, so the second load is not served from a cache.
        Locale.setDefault(new Locale("xx"));
        HashMap<String, String> localized = new HashMap<>();
        CountDownLatch first = new CountDownLatch(1);
        CountryAdapter.loadCountryList(activity, new ArrayList<>(), new HashMap<>(), localized, (code, data) -> first.countDown());
        assertTrue(first.await(10, TimeUnit.SECONDS));
        assertTrue(localized.isEmpty());
        assertTrue(!new File(RemoteConfig.cacheDir, "xx").exists());

        CountDownLatch second = new CountDownLatch(1);
        CountryAdapter.loadCountryList(activity, new ArrayList<>(), new HashMap<>(), localized, (code, data) -> second.countDown());
        assertTrue(second.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void flagIsFetchedCachedAndShownBesideTheName() throws Exception {
        TextView tv = new TextView(activity);
        AppUtils.loadFlagIcon(activity, tv, "DE", true, false);
        // The flag appears only after a fetch, so the test polls for the start drawable.
        waitFor(() -> tv.getCompoundDrawablesRelative()[0] != null);
        Drawable flag = tv.getCompoundDrawablesRelative()[0];
        assertNotNull(flag);
        // 16x12 image shown 20 dp wide: 15 dp high
        assertEquals(app.filters.AppUtils.dipToPx(activity, 15), flag.getBounds().height());
        // The cache name is the md5 of FLAG_URL_PREFIX plus the lower-cased code, "de" for "DE".
        String cached = app.filters.AppUtils.md5(CountryAdapter.FLAG_URL_PREFIX + "de");
        assertTrue(new File(RemoteConfig.cacheDir, cached).isFile());

        // cached: a second view shows it at once, without fetching
        TextView other = new TextView(activity);
        AppUtils.loadFlagIcon(activity, other, "DE", false, false);
        assertNotNull(other.getCompoundDrawablesRelative()[0]);

        // with the country list asked for, the name is written beside the flag
        TextView named = new TextView(activity);
        AppUtils.loadFlagIcon(activity, named, "DE", false, true);
        waitFor(() -> named.getText().length() > 0);
        assertEquals("Germany", named.getText().toString());

        // the unknown country clears the flag
        AppUtils.loadFlagIcon(activity, other, "UN", true, false);
        // The unknown code clears the drawable synchronously, with no wait before the check.
        assertNull(other.getCompoundDrawablesRelative()[0]);
    }
}
