/*
 * Stores the settings screen's choices in the default shared preferences and writes each change
 * synchronously with commit. init must run before any other method, since all of them use mPref.
 */
package com.renlevik.plugin.moxi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Option {
	private static SharedPreferences mPref;
	public static void init(Context c) {
		mPref = PreferenceManager.getDefaultSharedPreferences(c);
	}

	public static void setIsIPay(boolean iPay) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean("iPay", iPay);
		editor.commit();
	}

	public static int getInterestGender() {
		// Returns 2 when nothing is stored, which matches the "any" choice on the settings screen.
		return mPref.getInt("interestGender", 2);
	}

	public static void setInterestGender(int sex) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt("interestGender", sex);
		editor.commit();
	}

	public static boolean isCameraTurnedOff() {
		return mPref.getBoolean("camerOf", false);
	}


	public static void setCameraTurnedOff(Context c, boolean turnedOff) {
		mPref.edit().putBoolean("camerOf", turnedOff).commit();
	}


	public static boolean isFirstTimeUsing(Context c) {
		return mPref.getBoolean("frsUsin", true);
	}


	public static void setFirstTimeUsed(Context c, boolean firstTimeUsed) {

		// Stored inverted: setFirstTimeUsed(true) saves false, after which isFirstTimeUsing
		// returns false; before any call it returns true.
		mPref.edit().putBoolean("frsUsin", !firstTimeUsed).commit();
	}	
}
