/*
 * Runs ReportWithFilesRequest.reportWithFiles against the StandIn rule's server with two small
 * temporary files. It then checks the result and the cleanup: the callback must give 0, user
 * sayhi_1002 must hold one report, and both files must be gone afterwards.
 */
package requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.request.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ReportWithFilesRequestTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void reportUploadsFilesThenDeletesThem() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        final File image = File.createTempFile("img", ".jpg");
        final File media = File.createTempFile("media", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Files.write(media.toPath(), new byte[]{4, 5});
        final int[] code = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        // The target is given as sayhi_1002:room3, and the report is expected to be counted
        // against sayhi_1002.
        ReportWithFilesRequest.reportWithFiles(activity, 0, "sayhi_1002:room3", "photo", image, media, (c, info) -> {
            code[0] = c;
            done.countDown();
        });
        done.await(10, TimeUnit.SECONDS);
        assertEquals(0, code[0]);
        assertEquals(1, standIn.user("sayhi_1002").reports.size());
        // The files may be deleted after the callback, so the loop polls up to 100 times at 20 ms,
        // about 2 seconds, before the final check.
        for (int i = 0; i < 100 && (image.exists() || media.exists()); i++) {
            Thread.sleep(20);
        }
        assertFalse(image.exists() || media.exists());
    }
}
