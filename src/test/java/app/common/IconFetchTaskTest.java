/*
 * Runs IconFetchTask on the test thread through run() against the class's server, then checks the
 * callback's code and data and the file left in RemoteConfig.cacheDir. A fetched avatar gives "0:"
 * plus its name and an image 48 pixels wide. A missing avatar, or a name without a bucket prefix,
 * gives "195:null" and no file.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.RuntimeEnvironment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IconFetchTaskTest {
    private static StandInServer server;
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in each test.
     */
    private final List<String> updates = new ArrayList<>();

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
        RemoteConfig.cacheDir = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath() + "/";
    }

    @Test
    public void avatarIsFetchedFromItsBucketIntoTheCache() {
        new IconFetchTask("moca-icon_avatar1", (code, data) -> updates.add(code + ":" + data), 1).run();
        assertEquals(List.of("0:moca-icon_avatar1"), updates);
        // Decoding the cached file shows a complete image was stored, not only that a file exists.
        Bitmap avatar = BitmapFactory.decodeFile(new File(RemoteConfig.cacheDir, "moca-icon_avatar1").getPath());
        assertEquals(48, avatar.getWidth());
    }

    @Test
    public void missingAvatarReportsFailureAndCachesNothing() {
        new IconFetchTask("moca-icon_nobody", (code, data) -> updates.add(code + ":" + data), 1).run();
        assertEquals(List.of("195:null"), updates);
        assertFalse(new File(RemoteConfig.cacheDir, "moca-icon_nobody").exists());
        // a name without a bucket is refused before any download
        new IconFetchTask("avatar1", (code, data) -> updates.add(code + ":" + data), 1).run();
        assertEquals(List.of("195:null", "195:null"), updates);
    }
}
