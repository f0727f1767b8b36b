/*
 * Holds the server addresses, placeholder ad and analytics IDs, and the SayHi store link as static
 * values; URL is not final, so code may reassign it at runtime.
 */
package com.renlevik.plugin.moxi;

public class Config {
	
	public static final boolean DEBUG = false;
	public static final String DEBUG_URL = "http://debug-server.example/";
	public static final String SAYHI_LINK = "market://details?id=com.velbetro.sayhi&referrer=utm_source%3DMoxi%26utm_medium%3Dapp%26utm_campaign%3Dproduct";
	public static String URL = "http://server.example/";	
	
	public static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID"; // AdMob Publisher ID
	public static final String UA = "YOUR_TRACKING_ID"; // Google Analytics Tracking ID	
	
	public static String constructReferalLink(final String packageName) {
		return "market://details?id=" + packageName;
	}
}
