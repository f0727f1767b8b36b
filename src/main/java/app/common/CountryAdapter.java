/*
 * Loads country data into static collections for flag and name display. Codes and English names
 * come from the bundled "mobilecode" asset. Localized names come from a cache file named by the
 * language code, or are downloaded once on a background thread and written to that file. The
 * loadingInProgress flag keeps to one download at a time, and the callback's onUpdate(0, null)
 * tells the caller that names are ready.
 */
package app.common;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;


public final class CountryAdapter {

	public final static SparseArray<Bitmap> flagList = new SparseArray<Bitmap>();
	/**
	 * Flag URLs are this prefix plus the lower-case country code; AppUtils hashes the full URL to
	 * name the cached file.
	 */
	public final static String FLAG_URL_PREFIX = RemoteConfig.cdnHostSenary + "flag/";
	private final static String LANG_URL_PREFIX = RemoteConfig.cdnHostSenary + "lan/";
	public final static ArrayList<String> countryCodes = new ArrayList<String>();
	public final static HashMap<String, String> countryNames = new HashMap<String, String>();
	public final static HashMap<String, String> localizedNames = new HashMap<String, String>();

	private static boolean loadingInProgress = false;

	public static void loadCountryList(final Activity activity, final ArrayList<String> countryCodes, 
			final HashMap<String, String> countryNames, final HashMap<String, String> localizedNames, final UpdateListener callback) {

		try {
			// Each asset line is "code name" split on single spaces. Only the first word after the
			// code is kept, and a line with no space throws, which ends the load through the outer
			// catch.
			if (countryCodes.size() == 0) {
				AssetManager am = activity.getAssets();
				BufferedReader reader = new BufferedReader(new InputStreamReader(am.open("mobilecode")));
				String line = null;
				while ((line = reader.readLine()) != null) {
					String[] str = line.split(" ");
					String code = str[0];
					String country = str[1];
					countryCodes.add(code);
					countryNames.put(code, country);
				}
			}
			if (localizedNames.size() == 0) {
				// Only the first two letters of the language are used, both for the cache file
				// name and for the download URL.
				final String languageCode = Locale.getDefault().getLanguage().substring(0, 2);
				final File countryListJson = new File(RemoteConfig.cacheDir, languageCode);
				if (countryListJson.exists()) {
					String json = new String(AppUtils.readFileBytes(countryListJson), "UTF-8");
					final JSONObject obj = new JSONObject(json);
					final Iterator<String> keys = obj.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						localizedNames.put(key, (String) obj.get(key));
					}
					callback.onUpdate(0, null);
				} else if (!loadingInProgress) {
					loadingInProgress = true;	
					new Thread(new Runnable(){
						@Override
						public void run() {
							try {
								HttpURLConnection urlConnection = (HttpURLConnection) (new URL(app.request.JsonRequest.redirect(LANG_URL_PREFIX + languageCode))).openConnection();
								urlConnection.setInstanceFollowRedirects(true);
								urlConnection.setConnectTimeout(10000);
								if (urlConnection.getResponseCode() == 200) {
									final String responseMessage = urlConnection.getResponseMessage();
									final BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
									// Only the first line of the response is read, so the JSON
									// must arrive on one line. It is written to disk before
									// parsing, so the next call finds the cache.
									String line = reader.readLine();
									final File languageFile = new File(RemoteConfig.cacheDir, languageCode);
									FileOutputStream fos = new FileOutputStream(languageFile);
									fos.write(line.getBytes());
									fos.close();
									JSONObject obj = new JSONObject(line);
									final Iterator<String> keys = obj.keys();
									while (keys.hasNext()) {
										String key = keys.next();
										localizedNames.put(key, (String) obj.get(key));
									}
									reader.close();
								}
								// A non-200 response still clears the flag and calls back, but
								// with no names added. An exception clears the flag without
								// calling back.
								urlConnection.disconnect();
								clearLoadingFlag();
								if (callback != null) {
									callback.onUpdate(0, null);
								}
							} catch (Exception e) {
								clearLoadingFlag();
								e.printStackTrace();
							}
						}
					}).start();
				} 
			} else {
				// Names are already in memory, so the caller is notified at once.
				callback.onUpdate(0, null);
			}
		} catch (Exception e) {
			util.AppUtils.logError("CountryListAdpter", e);
		}
	}

	static void clearLoadingFlag() {
		loadingInProgress = false;
	}
}
