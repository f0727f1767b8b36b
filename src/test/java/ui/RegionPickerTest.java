/*
 * Shows RegionPicker's language list in a dialog over a plain AppCompatActivity, then checks the
 * order of the list and what a pick does. The stored choice lives under match_language in the rxs
 * preferences. show opens the picker, runs the main looper so the dialog appears, and returns its
 * ListView; the callback writes its code and label into picked.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renlevik.plugin.moxi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RegionPickerTest {
    private AppCompatActivity activity;
    private SharedPreferences prefs;
    private final Object[] picked = new Object[2];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        prefs = activity.getSharedPreferences("rxs", 0);
    }

    private ListView show() {
        RegionPicker.showRegionPicker(activity, (code, info) -> {
            picked[0] = code;
            picked[1] = info;
        });
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.region_preference),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        return dialog.findViewById(R.id.list);
    }

    @Test
    public void currentLanguageComesFirstAndAPickIsSavedAndReported() {
        prefs.edit().putString("match_language", "de").commit();
        ListView list = show();
        // There are 13 entries: the stored de leads as Deutsch and is the checked item, and
        // English comes next.
        assertEquals(13, list.getCount());
        assertEquals("Deutsch", list.getItemAtPosition(0).toString());
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals("English", list.getItemAtPosition(1).toString());
        assertEquals("français", list.getItemAtPosition(7).toString());

        // Clicking position 7 stores the code fr, calls back with 0 and the label, and dismisses
        // the dialog.
        list.performItemClick(null, 7, 7);
        assertEquals("fr", prefs.getString("match_language", null));
        assertEquals(0, picked[0]);
        assertEquals("français", picked[1]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnsupportedStoredLanguageLeadsAndTheLastOneDrops() {
        // An unknown code still leads, shown as the raw xx, yet the count stays 13, so one
        // language no longer appears and position 12 holds русский.
        prefs.edit().putString("match_language", "xx").commit();
        ListView list = show();
        assertEquals(13, list.getCount());
        assertEquals("xx", list.getItemAtPosition(0).toString());
        assertEquals("English", list.getItemAtPosition(1).toString());
        assertEquals("русский", list.getItemAtPosition(12).toString());
    }
}
