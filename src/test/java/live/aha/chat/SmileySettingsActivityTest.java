/*
 * Robolectric tests for SmileySettingsActivity and for SmileyPicker's list of recent stickers.
 * open() starts the activity with a JSON array string in the "chrl.dt" extra. result() requires
 * RESULT_OK and parses the same extra from the result intent. The first test lays out the list by
 * hand, toggles sort mode through the menu item, moves and removes rows, and then presses back to
 * produce the result. The second test writes a serialized list to a private file and checks that
 * loading it moves the list into shared preferences.
 */
package live.aha.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The sticker-pack order screen: the list handed in, reordered and trimmed, comes back as the result. */
@RunWith(RobolectricTestRunner.class)
public class SmileySettingsActivityTest {

    /**
     * setup() runs create, start and resume, so the list and the menu handling are ready when the
     * controller is returned.
     */
    private ActivityController<SmileySettingsActivity> open(String packs) {
        Intent intent = new Intent().putExtra("chrl.dt", packs);
        return Robolectric.buildActivity(SmileySettingsActivity.class, intent).setup();
    }

    /**
     * Fails the test unless the activity finished with RESULT_OK; the array is then parsed from
     * the same extra key the input used.
     */
    private static JSONArray result(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return new JSONArray(shadow.getResultIntent().getStringExtra("chrl.dt"));
    }

    @Test
    public void reorderAndRemoveComeBackAsTheResult() throws Exception {
        // Handed in oldest first as a, b, c, so the list shows c, b, a.
        SmileySettingsActivity activity = open("[\"com.renlevik.plugin.a\",\"com.renlevik.plugin.b\",\"com.renlevik.plugin.c\"]").get();
        RecyclerView list = activity.findViewById(R.id.smiley_list);
        // A manual measure and layout pass lets the RecyclerView create row views, so
        // getChildAt(0) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        SmileySettingsActivity.SmileyAdapter adapter = (SmileySettingsActivity.SmileyAdapter) list.getAdapter();
        // Shown newest first.
        assertEquals("com.renlevik.plugin.c", adapter.getItems().get(0));

        // Sort mode shows the drag handles instead of the remove buttons.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.smiley_sort));
        // The main looper is drained so the work queued by the mode switch runs, and the list is
        // laid out again so visible rows rebind in the new mode.
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 480, 800);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.smiley_item_handle).getVisibility());
        // Starting from c, b, a, the assertions below need a, b, c after this call, so the rows at
        // 0 and 2 trade places.
        adapter.moveItem(0, 2);

        // Back to remove mode: remove the first row.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.smiley_sort));
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 480, 800);
        // In remove mode, row 0 is a, and this click removes it, leaving b, c on screen.
        list.getChildAt(0).findViewById(R.id.smiley_item_btn).performClick();

        // The result is set on back press, which result() reads.
        activity.onBackPressed();
        JSONArray saved = result(activity);
        // Shown a, b, c after the move and the removal of a; saved oldest first.
        assertEquals(2, saved.length());
        // Reversing b, c for the saved oldest-first order gives c, b.
        assertEquals("com.renlevik.plugin.c", saved.getString(0));
        assertEquals("com.renlevik.plugin.b", saved.getString(1));
    }

    @Test
    public void recentStickersAreSavedAndReadBack() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE, and the list is written with Java serialization into
        // ranims.dat in the app's files directory.
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(context.openFileOutput("ranims.dat", 0))) {
            // The first entry carries a prefix that the loaded list no longer has; the second
            // entry has none.
            out.writeObject(new java.util.ArrayList<>(java.util.Arrays.asList("W://STAMP_fx_1", "fx_2")));
        }
        // Loading returns a value whose toString is the JSON array text, with the prefix gone from
        // the first entry.
        assertEquals("[\"fx_1\",\"fx_2\"]", app.call.SmileyPicker.loadRecentSmileys(context).toString());
        // The old file is gone; the list is read back from its new place.
        assertEquals(false, context.getFileStreamPath("ranims.dat").exists());
        // The same JSON text is stored under key "recnt" in the "smIEs" preferences file.
        assertEquals("[\"fx_1\",\"fx_2\"]", context.getSharedPreferences("smIEs", 0).getString("recnt", null));
    }
}
