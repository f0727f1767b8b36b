/*
 * Tests DialogBuilder in two modes. After setup() it inflates its own layout with title, message,
 * icon, custom buttons and a list. Built with false as the third argument and without setup(), it
 * acts as a plain AlertDialog. The tests show that buttons and items set after create() or show()
 * still bind to the returned dialog. A button never set stays GONE, and the icon view is visible
 * with an icon and GONE without one. Clicks are recorded in a list or array, and their order and
 * arguments are checked.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renlevik.plugin.moxi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {
    private AppCompatActivity activity;
    /**
     * Button labels in click order; JUnit makes a new instance per test, so each test starts
     * empty.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void dialogShowsWithButtonsSetAfterCreate() {
        DialogBuilder builder = new DialogBuilder(activity, 1);
        // The icon is given before setup() and still shows.
        builder.setIcon(R.drawable.img_rise_big);
        builder.setup();
        builder.setCancelable(false);
        builder.setTitle(R.string.app_name).setMessage("Allow the camera?");
        // Buttons are attached after create(); the checks below prove they bind to this dialog and
        // that it is showing once the looper idles.
        final AlertDialog dialog = builder.create();
        builder.setPositiveButton(android.R.string.ok, v -> clicks.add("ok"));
        // Only the cancel handler dismisses; the ok handler doesn't, so clicking ok leaves the
        // dialog up.
        builder.setNegativeButton(android.R.string.cancel, v -> { clicks.add("cancel"); dialog.dismiss(); });
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.isShowing());
        assertEquals("Moxi", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Allow the camera?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_icon).getVisibility());
        Button ok = dialog.findViewById(R.id.btn_positive);
        Button cancel = dialog.findViewById(R.id.btn_negative);
        assertEquals(activity.getString(android.R.string.ok), ok.getText().toString());
        assertTrue(ok.performClick());
        // The custom buttons don't dismiss on their own.
        assertTrue(dialog.isShowing());
        assertTrue(cancel.performClick());
        assertFalse(dialog.isShowing());
        // Each listener ran once, ok first.
        assertEquals("[ok, cancel]", clicks.toString());
    }

    @Test
    public void unsetButtonStaysHiddenAndCancelableDialogCancels() {
        DialogBuilder builder = new DialogBuilder(activity, 0);
        builder.setup();
        builder.setTitle("Notice");
        AlertDialog dialog = builder.show();
        // Set after show(), and only the positive one, so the negative button stays GONE.
        builder.setPositiveButton(android.R.string.ok, v -> clicks.add("ok"));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_negative).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_icon).getVisibility());
        // setCancelable was never called here, and cancel() closes the dialog.
        dialog.cancel();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void itemsReportTheDialogAndTheTappedIndex() {
        DialogBuilder builder = new DialogBuilder(activity, 0);
        builder.setup();
        final AlertDialog dialog = builder.create();
        final Object[] picked = new Object[2];
        // The last argument, 2, is the preselected index, seen below as the checked position.
        builder.setItems(new CharSequence[]{"male", "female", "either"}, (DialogInterface d, int which) -> {
            picked[0] = d;
            picked[1] = which;
        }, 2);
        ListView list = dialog.findViewById(R.id.list);
        assertEquals(3, list.getCount());
        assertEquals(2, list.getCheckedItemPosition());
        // Clicks position 1 with id 1; the listener must get the dialog itself and the index.
        list.performItemClick(null, 1, 1);
        assertSame(dialog, picked[0]);
        assertEquals(1, picked[1]);
    }

    @Test
    public void withoutSetupItIsAPlainAlertDialog() {
        final int[] which = {0};
        // false skips the custom layout, and setup() isn't called either.
        AlertDialog dialog = new DialogBuilder(activity, 1, false)
                .setTitle(R.string.app_name)
                .setMessage("plain")
                .setPositiveButton(android.R.string.ok, (d, w) -> which[0] = w)
                .show();
        // No custom button exists, so the platform button is used below.
        assertEquals(null, dialog.findViewById(R.id.btn_positive));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The platform dialog delivers button clicks through a Handler message, so the looper must
        // run before the listener fires.
        ShadowLooper.idleMainLooper();
        // which is the button constant, not a list index.
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
    }
}
