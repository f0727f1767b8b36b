/*
 * Robolectric tests of MoxiSettingsActivity that click its views and then read the results back
 * from the default SharedPreferences. Each test builds a fresh activity, so a value that shows up
 * in a second activity proves it was stored and not just held by the view.
 */
package com.renlevik.plugin.moxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoxiSettingsActivityTest {

    @Test
    public void genderIsSavedOnOk() {
        MoxiSettingsActivity activity = Robolectric.buildActivity(MoxiSettingsActivity.class).setup().get();
        RadioGroup group = activity.findViewById(android.R.id.list);
        // The preselected button is icon2, which matches the default of 2 passed to getInt below.
        // A saved choice of 1 can therefore be told apart from a value that was never written.
        assertEquals(android.R.id.icon2, group.getCheckedRadioButtonId());

        group.check(android.R.id.icon1);
        // button1 is the OK button. One click both saves the choice and finishes the activity, and
        // the two checks below confirm each effect.
        activity.findViewById(android.R.id.button1).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(1, prefs.getInt("interestGender", 2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraOffChoiceIsStoredAndShownAgain() {
        MoxiSettingsActivity activity = Robolectric.buildActivity(MoxiSettingsActivity.class).setup().get();
        CheckBox cameraOff = activity.findViewById(R.id.cb_turn_camera_off);
        assertFalse(cameraOff.isChecked());
        cameraOff.setChecked(true);

        // A second activity built from scratch can only show the box checked if the first change
        // was written to storage.
        MoxiSettingsActivity again = Robolectric.buildActivity(MoxiSettingsActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_turn_camera_off)).isChecked());
    }

    @Test
    public void choosingACountryTurnsIPayOnAndKeepsItOn() {
        MoxiSettingsActivity activity = Robolectric.buildActivity(MoxiSettingsActivity.class).setup().get();
        CheckBox iPay = activity.findViewById(R.id.cb_i_pay);
        // The box starts unchecked, so a checked state after choosing a country can only come from
        // that choice.
        iPay.setChecked(false);

        activity.findViewById(R.id.bt_choose_country).performClick();
        // The dialog is shown through the main looper, so the looper must be idled before
        // getLatestDialog can return it.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);

        // Index 1 of the country array is the item clicked in the dialog above.
        String japan = activity.getResources().getStringArray(R.array.entries_country_list)[1];
        assertEquals(japan, ((Button) activity.findViewById(R.id.bt_choose_country)).getText().toString());
        assertTrue(iPay.isChecked());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("iPay", false));

        // Once a country is chosen, unchecking is undone and the hint text explains why. The
        // activity stays open.
        iPay.setChecked(false);
        assertTrue(iPay.isChecked());
        assertEquals(activity.getString(R.string.hint_point_usage_i_pay),
                ((TextView) activity.findViewById(android.R.id.text1)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
