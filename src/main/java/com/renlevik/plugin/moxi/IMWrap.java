/*
 * Lazily created singleton that keeps a timer id, which clearTimerIdInWrap resets to empty, and
 * the last location text. That text is static and reads "---" until setLastLocationStr is first
 * called.
 */
package com.renlevik.plugin.moxi;

import com.melrabex.chatroulette.structs.MyLocation;

public class IMWrap {

	@SuppressWarnings("unused")
	private static final String TAG = "IMWrap";
	private static IMWrap instance;

	private String mTimerId = "";
	private static String mLastLocationStr = "---";
	private MyLocation mMyLocation;

	private IMWrap() {
		instance = this;
	}

	public static IMWrap getInstance() {

		if (instance == null) {

			instance = new IMWrap();
		}

		return instance;
	}

	public String getMyTimerId() {
		return mTimerId;
	}

	public void clearTimerIdInWrap() {
		mTimerId = "";
	}

	public void setLastLocationStr(String location) {
		mLastLocationStr = location;
	}

	public String getLastLocationStr() {
		return mLastLocationStr;
	}
}
