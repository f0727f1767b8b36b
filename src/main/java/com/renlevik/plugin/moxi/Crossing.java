/*
 * Shows and dismisses one shared progress dialog and opens the SayHi store page. The dialog
 * reference is static, so dismissWaitingDialog closes whichever dialog was shown last, from any
 * activity.
 */
package com.renlevik.plugin.moxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import android.util.Log;

public class Crossing {

	private static final String TAG = "Crossing";
	public static final int ACTIVITY_PLUGIN = 153;
	public static final int ACTIVITY_GIFT = 154;
	public static final int ACTIVITY_OTHERS_PROFILE = 155;
	
	/**
	 * Keeps only the latest dialog; a second showWaitingDialog call replaces the reference to the
	 * first.
	 */
	private static ProgressDialog mWaitingDialog;
	
	public static void showWaitingDialog(final Activity c, int resId) {

		try {
			mWaitingDialog = ProgressDialog.show(c, c.getString(resId), c.getString(R.string.please_wait));
			mWaitingDialog.setCancelable(true);
			// Cancelling the dialog, for example with the back key, finishes the owning activity
			// as well.
			mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					c.finish();
				}
			});
			mWaitingDialog.show();
		} catch (Exception e) {
			Log.e(TAG, "ERROR in showWaitingDialog!!", e);
		}
	}

	
	public static void dismissWaitingDialog() {
		try {
			if (mWaitingDialog != null) {
				mWaitingDialog.dismiss();
				// Cleared so that a repeated dismiss call does nothing.
				mWaitingDialog = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR in dismissWaitingDialog", e);
		}
	}
	
	public static void gotoInstallSayHi(final Activity c) {
		
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Unlike PlugIn.gotoInstallSayHi, this link carries no referrer parameters; the
			// calling activity is finished only if the store opened.
			intent.setData(Uri.parse("market://details?id=com.velbetro.sayhi"));
			c.startActivity(intent);
			c.finish();
		} catch (ActivityNotFoundException e) {
		}
	}

}
