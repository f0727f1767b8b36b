/*
 * Drives PermissionHelper for the camera permission under Robolectric's shadows, recording each
 * onResult as "requestCode:result". requestPermission returns true and reports 0 at once when the
 * permission is held; otherwise it returns false and either asks the system or first shows a
 * rationale dialog. onRequestPermissionsResult returns true for a waiting request and false once
 * its callback has fired. It reports 0 on grant, 1 on a denial while a rationale is still allowed
 * and 2 for a cancelled dialog or an empty result. A denial with no rationale shows a dialog whose
 * OK opens the app's settings and reports 3.
 */
package app.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renlevik.plugin.moxi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private AppCompatActivity activity;
    private PermissionHelper helper;
    /**
     * A new instance per test method gives each test an empty list.
     */
    private final List<String> results = new ArrayList<>();
    private final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
        @Override
        public String getDeniedMessage(int i) {
            return "Allow the camera in the settings";
        }

        @Override
        public String getRationaleMessage(int i) {
            return "The camera shows you to your match";
        }

        @Override
        public void onResult(int requestCode, int result) {
            results.add(requestCode + ":" + result);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        helper = new PermissionHelper(activity);
    }

    /**
     * Idles the main looper so pending work runs, then returns the latest dialog, failing if it is
     * not showing.
     */
    private Dialog latestDialog() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void promptThenGrantReportsGrantedAndARetryPassesAtOnce() {
        assertFalse(helper.requestPermission(CAMERA, 105, callback));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(105, asked.requestCode);
        assertArrayEquals(new String[] {CAMERA}, asked.requestedPermissions);

        // Granting in the shadow application lets the retry below find the permission already
        // held.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(helper.onRequestPermissionsResult(105, new String[] {CAMERA}, new int[] {0}));
        assertEquals(List.of("105:0"), results);
        // the callback fired once and is gone
        assertFalse(helper.onRequestPermissionsResult(105, new String[] {CAMERA}, new int[] {0}));

        // Already held, so no prompt: true is returned and 106:0 is reported before the call
        // returns.
        assertTrue(helper.requestPermission(CAMERA, 106, callback));
        assertEquals(List.of("105:0", "106:0"), results);
    }

    @Test
    public void rationaleDialogOkAsksTheSystem() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertFalse(helper.requestPermission(CAMERA, 105, callback));
        // No system request is made before the rationale dialog is answered.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        Dialog dialog = latestDialog();
        assertEquals("The camera shows you to your match", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // OK dismisses the dialog and only then asks the system with the same code 105; no result
        // is reported yet.
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(105, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(results.isEmpty());
    }

    @Test
    public void deniedForGoodOffersSettingsAndCancelThenRetryAsksAgain() {
        helper.requestPermission(CAMERA, 105, callback);
        // Result -1 with no rationale flag set opens the dialog with the denied message.
        assertTrue(helper.onRequestPermissionsResult(105, new String[] {CAMERA}, new int[] {-1}));
        Dialog dialog = latestDialog();
        assertEquals("Allow the camera in the settings", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.btn_negative).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("105:2"), results);

        // retry: the system is asked again
        assertFalse(helper.requestPermission(CAMERA, 105, callback));
        assertEquals(105, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedDialogOkOpensTheAppSettings() {
        helper.requestPermission(CAMERA, 106, callback);
        helper.onRequestPermissionsResult(106, new String[] {CAMERA}, new int[] {-1});
        latestDialog().findViewById(R.id.btn_positive).performClick();

        // The settings screen is opened with APPLICATION_DETAILS_SETTINGS and a "package:" uri for
        // this app, and 3 is reported.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
        assertEquals(List.of("106:3"), results);
    }

    @Test
    public void deniedWhileRationaleStillAllowedReportsDenied() {
        helper.requestPermission(CAMERA, 105, callback);
        // The rationale flag is turned on after the request but before the result, so this denial
        // reports 1.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertTrue(helper.onRequestPermissionsResult(105, new String[] {CAMERA}, new int[] {-1}));
        assertEquals(List.of("105:1"), results);
        // an empty result (the prompt was interrupted) reports cancelled
        helper.requestPermission(CAMERA, 107, callback);
        helper.onRequestPermissionsResult(107, new String[0], new int[0]);
        assertEquals(List.of("105:1", "107:2"), results);
    }
}
