/*
 * Holds one process-wide instance tied to a MoxiActivity, created through init or the constructor
 * and read back through getInstance. Static helpers check whether the SayHi package is installed
 * and send the user to its store page.
 */
package com.melrabex.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.plugin.moxi.MoxiActivity;

public class PlugIn {

	private static final String TAG = "PlugIn";
	private MyLocation mLocation;
	private final MoxiActivity mContext;	
	private int mMyGender = -1;
	private int mPointsLeft = -1; // -1 means not initialized, or the number of
									// points the user have
	private static PlugIn instance = null;

	/**
	 * Constructing directly also replaces the shared instance, so the latest object built is the
	 * one getInstance returns.
	 */
	public PlugIn(MoxiActivity ctx) {
		mContext = ctx;
		instance = this;
	}

	public static PlugIn init(MoxiActivity c) {

		instance = new PlugIn(c);

		return instance;
	}

	/**
	 * Returns null until init or the constructor has run.
	 */
	public static PlugIn getInstance() {
		return instance;
	}

	/**
	 * Returns true only when the package manager knows "com.velbetro.sayhi"; a missing package is
	 * caught and reported as false.
	 */
	public static boolean isSayHiInstalled(Activity c) {
		boolean installed = false;
		try {
			c.getPackageManager().getApplicationInfo("com.velbetro.sayhi", 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}

	public MyLocation getMyLocation() {
		return mLocation;
	}

	public static void gotoInstallSayHi(Activity c) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setData(Uri
					.parse("market://details?id=com.velbetro.sayhi&referrer=utm_source%3DMoxi%26utm_medium%3Dapp%26utm_campaign%3Dproduct"));
			// finish runs only after the store activity has started; if no app handles the market
			// link, the exception is swallowed and the calling activity stays open.
			c.startActivity(intent);
			c.finish();
		} catch (ActivityNotFoundException e) {
			
		}
	}
}
