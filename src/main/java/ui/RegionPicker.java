/*
 * Builds a list of supported languages with the current match language in the first slot, each
 * labeled by its own native name. The list is shown in a dialog whose clicks go to
 * LanguagePickListener.
 */
package ui;

import android.app.Activity;

import com.renlevik.plugin.moxi.R;

import app.recycler.ui.UpdateListener;
import app.common.AppPreferences;
import app.ui.DialogBuilder;

import java.util.Locale;

public final class RegionPicker {

	public static void showRegionPicker(Activity act, UpdateListener callback) {
		// the current language comes first, the other supported ones follow
		final String currentLang = AppPreferences.getMatchLanguage(act);
		final String[] supportedLangs = AppPreferences.SUPPORTED_LANGUAGES;
		final int len = supportedLangs.length;

		final String[] displayValues, realValues;
		displayValues = new String[len];
		realValues = new String[len];

		final String pickedLanguage = currentLang;

		String langName;

		try {
			Locale pickedLocal = new Locale(pickedLanguage);
			// Naming a locale in its own language gives a native name; if building it throws, the
			// raw code is used.
			langName = pickedLocal.getDisplayLanguage(pickedLocal);
		} catch (Exception e) {
			e.printStackTrace();
			langName = pickedLanguage;
		}
		displayValues[0] = langName;
		realValues[0] = pickedLanguage;

		// languages before the current one are shifted by one slot
		int offset = 1;
		// Trace with supported [en, es, fr] and current es: slot 0 is es, en at i 0 goes to slot 1
		// with offset 1, es sets offset 0, and fr at i 2 goes to slot 2, giving [es, en, fr]. If
		// the current language is not in the list, offset stays 1 and the break drops the last
		// supported language.
		for (int i = 0; i < len; i++) {
			String lang = AppPreferences.SUPPORTED_LANGUAGES[i];
			if (pickedLanguage.equalsIgnoreCase(lang)) {
				offset = 0;
			} else {
				int index = i + offset;
				if (index >= len) {
					break;
				}
				try {
					Locale pickedLocal2 = new Locale(lang);
					langName = pickedLocal2.getDisplayLanguage(pickedLocal2);
				} catch (Exception e) {
					e.printStackTrace();
					langName = lang;
				}
				displayValues[index] = langName;
				realValues[index] = lang;
			}
		}

		final DialogBuilder mainBuilder = new DialogBuilder(act, 1);
		mainBuilder.setIcon(R.drawable.img_region_big);
		mainBuilder.setup();
		mainBuilder.setTitle(R.string.region_preference);
		// The dialog is created before setItems so the listener can hold and dismiss it.
		final androidx.appcompat.app.AlertDialog mainDialog = mainBuilder.create();

		// The listener gets realValues as its stored choices and displayValues as its callback
		// values. Preferences therefore hold the code, while the callback receives the native
		// name.
		mainBuilder.setItems(
				displayValues,
				new LanguagePickListener(act, realValues, mainDialog, callback, displayValues),
				0);
	}
}
