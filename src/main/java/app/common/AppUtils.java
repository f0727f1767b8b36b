/*
 * Utility code for the plugin's views: it puts flag, diamond and stamp icons on views, downloads
 * URLs and files, shows a single waiting dialog, maps server error codes to toasts, and plays
 * image animations. Flag icons and animation bitmaps follow the same path. The disk cache in
 * RemoteConfig.cacheDir uses the MD5 of the URL as the file name. When the file is missing,
 * downloadAsync queues a fetch on the shared executor, and its callback applies the result later.
 * The shared state is the pendingUrls set, which stops a URL from being queued twice, and the
 * static waitingDialog.
 */
package app.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlevik.plugin.moxi.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java.io.ByteArrayOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.BitmapCache;
import app.core.IconLoadTask;
import app.filters.BackNavigator;
import app.filters.JSONResourceReader;
import app.recycler.ui.UpdateListener;
import app.theme.ViewHelper;

public class AppUtils {

	/**
	 * Cached pool, so each queued download gets a thread and no fetch waits behind another.
	 */
	public static final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Holds every URL passed to fetchInBackground or downloadAsync; nothing in this file removes
	 * an entry, so a later call for the same URL is dropped while the entry remains.
	 */
	public static final HashSet<String> pendingUrls = new HashSet<String>();

	public static interface Callback {
		public void onComplete();
	}

	/**
	 * Sets the flag as the start drawable and keeps the end drawable. The flag is scaled to 20dp
	 * wide with a proportional height; for example, a 64x48 image gives 48*20/64 = 15dp. Integer
	 * division runs before the dp conversion. Any exception is logged and leaves the view as it
	 * was.
	 */
	public static void loadFlagIcon(Activity context, TextView tv, String countryCode, boolean loadIcon, boolean loadCountryList) {
		try {

			final Drawable[] drawables = tv.getCompoundDrawablesRelative();
			// Null, empty or "UN" clears the start slot only; drawables[2] keeps whatever end icon
			// was already there.
			if (countryCode == null || countryCode.length() == 0 || countryCode.equals("UN")) {
				tv.setCompoundDrawablesRelative(null, null, drawables == null ? null : drawables[2],  null);
			} else {
				final String url = CountryAdapter.FLAG_URL_PREFIX + countryCode.toLowerCase(Locale.ENGLISH);
				final String filename = app.filters.AppUtils.md5(url);
				final File file = new File(RemoteConfig.cacheDir, filename);
				if (file.exists()) {
					final BitmapDrawable bd = new BitmapDrawable(context.getResources(), RemoteConfig.cacheDir + filename);
					int imgWidth = bd.getBitmap().getWidth();
					int imgHeight = bd.getBitmap().getHeight();

					int height = app.filters.AppUtils.dipToPx(context, imgHeight * 20 / imgWidth);
					bd.setBounds(0,0, app.filters.AppUtils.dipToPx(context, 20), height);
					tv.setCompoundDrawablesRelative(bd,null, drawables == null ? null : drawables[2], null);
				} else if (loadIcon) {
					downloadAsync(context, url, new TextUpdateCallback(context, tv, countryCode, loadCountryList));
				}
				// Runs whether or not the flag was found, so the country list can load in parallel
				// with the icon download.
				if (loadCountryList) {
					CountryAdapter.loadCountryList(context, CountryAdapter.countryCodes, CountryAdapter.countryNames
							, CountryAdapter.localizedNames, new CallbackAdapter(context, countryCode, tv, 0));
				}				
			}
		} catch (Exception e) {
			util.AppUtils.logError("BaseCrossing", e);
		}
	}

	/**
	 * Loads a stamp image into the given ImageView.
	 * Clears it when the stamp's plugin is installed, otherwise takes it from
	 * the drawable cache or internal storage (internalname) and falls back to
	 * loading it in the background.
	 */
	public static void loadStampImage(final Activity activity, final ImageView iv, String internalname) {
		if(internalname.startsWith("W://STAMP_")) {
			internalname= internalname.substring(10);
		}
		int index =internalname.indexOf('_');
		// A name without '_' has no plugin key, so the view is left untouched.
		if(index < 0) {
			return;
		}
		String PluginKey = internalname.substring(0, index);
		// When the stamp's plugin is installed, the image is cleared here instead of drawn.
		if(isPackageInstalled(activity, "com.renlevik.plugin."+PluginKey)) {
			iv.setImageDrawable(null);
			return;
		}
		final HashMap<String, Drawable> drawableCache = ViewHelper.drawableMap;
		// The drawable cache is keyed by the stripped name, so both the prefixed and the bare form
		// share one entry.
		if (drawableCache.containsKey(internalname)) {
			iv.setImageDrawable(drawableCache.get(internalname));
		} else {
			try {
				final FileInputStream fs = activity.openFileInput(internalname);
				final Bitmap bmp = BitmapFactory.decodeStream(fs);
				fs.close();
				Drawable d = new BitmapDrawable(activity.getResources(), bmp);
				drawableCache.put(internalname, d);
				iv.setImageDrawable(d);
			}catch(Exception e) {
				util.AppUtils.logErrorMessage("BaseCrossing", "ERROR res not found here",e);
				// The background task takes over the view, so the early return keeps it from being
				// cleared; the view is cleared only when the thread can't be started.
				try {
					(new Thread(new IconLoadTask(activity, PluginKey, internalname, iv))).start();	
					return;
				} catch (Exception ignored) {		
				}					
				iv.setImageDrawable(null);				
			}			
		}
	}

	/*********************** 
	 * The currently shown waiting dialog
	 */
	protected static ProgressDialog waitingDialog = null;


	/*********************** 
	 * Dismiss waiting dialog.
	 */
	public static boolean dismissWaitingDialog() {
		try {
			if (waitingDialog != null) {
				waitingDialog.dismiss();
				waitingDialog = null;
				return true;
			}
		} catch (Exception e) {
			util.AppUtils.logErrorMessage("BaseCrossing", "ERROR in dismissWaitingDialog",e);
		}
		return false;
	}

	/**
	 * Drops the request silently for an empty URL, when offline, or when the raw URL is already
	 * pending. The task gets both the raw URL and finalUrl.
	 */
	public static void fetchInBackground(final Context ctx, String rawUrl, final String finalUrl, UpdateListener callback) {
		if (rawUrl == null || rawUrl.length() == 0) return;
		if (!app.filters.AppUtils.isNetworkConnected(ctx)) {
			return;
		}
		if (pendingUrls.contains(rawUrl)) return;
		pendingUrls.add(rawUrl);

		executor.execute(new BackgroundTask(finalUrl, rawUrl, callback, 0));
	}

	/**
	 * Same gatekeeping as fetchInBackground, but the task receives only the raw URL.
	 */
	public static void downloadAsync(Context ctx, String rawUrl, UpdateListener callback) {
		if (rawUrl == null || rawUrl.length() == 0) return;
		if (!app.filters.AppUtils.isNetworkConnected(ctx)) {
			return;
		}
		if (pendingUrls.contains(rawUrl)) return;
		pendingUrls.add(rawUrl);

		executor.execute(new IconFetchTask(rawUrl, callback, 0));
	}

	/**
	 * Without a diamond, only the start drawable is kept. With useSystem, the resource is set at
	 * its intrinsic size in the start slot and replaces all four drawables. Otherwise the icon is
	 * scaled to 20dp wide in the end slot, and the existing start drawable is kept.
	 */
	public static void setDiamondIcon(Context context, boolean hasDiamond, int vip, TextView tv, boolean useSystem) {
		if (!hasDiamond) {
			final Drawable[] drawables = tv.getCompoundDrawablesRelative();
			tv.setCompoundDrawablesRelative(drawables == null ? null : drawables[0], null,null,null);
		} else if (useSystem) {
			if (vip == 1) {
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.z_diamond_normal, 0, 0, 0);
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.z_diamond_1, 0, 0, 0);
			}
		} else {
			final Drawable[] drawables = tv.getCompoundDrawablesRelative();
			final BitmapDrawable bd;
			if (vip == 1) {
				bd = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(),R.drawable.z_diamond_normal));
			} else {
				bd = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(),R.drawable.z_diamond_1));
			}

			int imgWidth = bd.getBitmap().getWidth();
			int imgHeight = bd.getBitmap().getHeight();
			int height = app.filters.AppUtils.dipToPx(context, imgHeight * 20 / imgWidth);
			bd.setBounds(0,0, app.filters.AppUtils.dipToPx(context, 20), height);
			tv.setCompoundDrawablesRelative(drawables == null ? null : drawables[0],null, bd, null);
		}
	}



	/**
	 * Expects an object with an int array under "d"; for example {"d":[3,5]} gives {3,5}. Empty
	 * input, a missing or empty array, or any non-int element returns null.
	 */
	public static int[] parseIntArray(String result) {
		try {
			if (!TextUtils.isEmpty(result)) {
				final JSONObject json = new JSONObject(result);
				JSONArray jarray = json.optJSONArray("d");
				if (jarray != null && jarray.length() > 0) {
					int size = jarray.length();
					int[] intArray = new int[size];
					for (int i = 0; i < size; i++) {
						intArray[i] = jarray.getInt(i);
					}
					return intArray;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the whole body into memory one byte at a time through an 8190-byte buffer. An empty
	 * body returns null. The URL first goes through JsonRequest.redirect.
	 */
	public static byte[] downloadBytes(String url) {	
		HttpURLConnection urlConnection = null;
		InputStream iStream = null; 
		try {
			final URL redirectedUrl=new URL(app.request.JsonRequest.redirect(url));

			urlConnection = (HttpURLConnection) redirectedUrl.openConnection();
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setDoInput(true);
			iStream = urlConnection.getInputStream();
			BufferedInputStream bin = new BufferedInputStream(iStream, 8190);
			ByteArrayOutputStream out = new ByteArrayOutputStream(50);
			int current = 0;
			while ((current = bin.read()) != -1) {
				out.write(current);
			}
			byte[] result = out.toByteArray();
			try {
				bin.close();
			} catch (Exception ignore) {
			}
			if (result == null || result.length <= 0) {
				return null;
			} else {
				return result;
			}

		} catch (Exception e) {
			util.AppUtils.logErrorMessage("BaseCrossing", "Exception in getWebResponseForBitmapByURL:", e);
			// Any failure, checked ones included, is rethrown unchanged even though no throws
			// clause is declared, so callers must be ready for an IOException at runtime.
			throw AppUtils.<RuntimeException>sneakyThrow(e);
		} finally {
			// The stream and connection are released on both success and failure; errors while
			// closing are swallowed so they don't mask the main result.
			try {
				if(iStream != null) {
					iStream.close();	
				} 

				if(urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Opens the store page and finishes the current activity. If no app handles the intent,
	 * nothing happens and the activity stays open.
	 */
	public static void openMarketPage(Activity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData((Uri.parse("market://details?id=com.velbetro.sayhi&referrer=utm_source%3DMoxi%26utm_medium%3Dapp%26utm_campaign%3Dproduct")));
			activity.startActivity(intent);
			activity.finish();
		} catch (ActivityNotFoundException ignored) {
		}
	}

	/**
	 * Returns true when the code was shown to the user as a toast, false for codes the caller must
	 * handle. The JSONObject is read only for 201, and a missing "d" throws JSONException there.
	 */
	public static boolean handleErrorCode(Activity activity, int swError, JSONObject json) throws JSONException {
		if (swError == 103) {
			app.filters.AppUtils.showShortToastResId(activity, R.string.error_not_connected);
			return true;
		} else if (swError == 19235) {//network is not available
			app.filters.AppUtils.showShortToastResId(activity, R.string.error_network_not_available);
			return true;
		} else if (swError == 201) {//access limit reached
			// "d" holds seconds, so dividing by 3600 gives hours, e.g. 7200 gives 2.0.
			final float hours = (json.getInt("d")/3600f);
			final String msg;
			// Above 5 hours the value is truncated to whole hours (7.9 shows "7"). Otherwise the
			// float is shown as is, for example 5400s gives "1.5".
			if (hours > 5f) {//5 hours
				msg = String.valueOf((int)hours);//hour
			} else {
				msg= String.valueOf(hours);//hour
			}
			app.filters.AppUtils.showShortToastSafe(activity, activity.getString(R.string.access_limit, msg));
			return true;
		}
		return false;
	}

	public static void downloadFile(String dir, String fileName, String url) throws IOException {
		// Data is written to "<name>.tmp" and renamed only after the copy finishes, so the final
		// name never points at a partial download.
		final File tempFile = new File(dir, fileName + ".tmp");

		HttpURLConnection urlConnection = null;
		InputStream iStream = null; 
		try {
			final URL redirectedUrl=new URL(app.request.JsonRequest.redirect(url));
			urlConnection = (HttpURLConnection) redirectedUrl.openConnection();
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setDoInput(true);
			iStream = urlConnection.getInputStream();

			BufferedInputStream bufferedInputStream = new BufferedInputStream(iStream, 4096);
			FileOutputStream fos = new FileOutputStream(tempFile);
			int current = 0;

			byte [] buff = new byte[4096];
			while ((current = bufferedInputStream.read(buff, 0, buff.length)) > -1) {
				fos.write(buff, 0, current);
			}
			try {
				bufferedInputStream.close();
				fos.close();
			} catch (Exception ignore) {
			}
			tempFile.renameTo(new File(dir, fileName));

		} catch (Exception e) {
			util.AppUtils.logErrorMessage("BaseCrossing", "Exception in getWebResponseForFileByURL:", e);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			throw e;
		} finally {
			try {
				if(iStream != null) {
					iStream.close();	
				} 

				if(urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (Exception e) {
			}
		}
	}


	/**
	 * The label is the last two characters of presentVector; a shorter string throws. The bitmap
	 * is looked up in the memory cache, then on disk under the MD5 of the URL, and only then
	 * downloaded. BitmapLoadCallback starts the animation after the download.
	 */
	public static void playAnimation(final Activity activity, final FrameLayout animationLayout, final JSONResourceReader resReader, final String presentVector, final Callback callback) {
		final String label = presentVector.substring(presentVector.length()- 2, presentVector.length());
		AnimationSet animationSet = resReader.loadViewAnimation(label);
		// Falls back to the "default" animation, and stops silently when neither exists, with no
		// callback.
		if (animationSet==null) {
			animationSet = resReader.loadViewAnimation("default");
			if (animationSet==null){
				return;
			}
		}
		final String rawUrl = RemoteConfig.cdnHostQuinary + label;
		final String fileUrl = app.filters.AppUtils.md5(rawUrl);
		Bitmap bitmap = BitmapCache.get(fileUrl);
		if (bitmap == null) {		
			final File pic = new File(RemoteConfig.cacheDir, fileUrl);
			if (pic.exists() && pic.isFile()) {
				bitmap = BitmapFactory.decodeFile(pic.getAbsolutePath());
				// The decoded file goes into memory so later plays skip the disk.
				BitmapCache.put(fileUrl, bitmap);
			}
		} 
		if (bitmap != null) {
			activity.runOnUiThread(new BitmapAnimateTask(activity, bitmap, animationLayout, animationSet, 0, callback));
		} else {
			downloadAsync(activity, rawUrl, new BitmapLoadCallback(activity, animationLayout, animationSet, callback));
		}
	}

	/**
	 * Only one dialog is tracked: an open one is dismissed before the field is replaced, so it
	 * can't be left orphaned on screen. The dialog can't be cancelled, so dismissWaitingDialog
	 * must be called to close it.
	 */
	public static void showWaitingDialog(Activity activity) {

		try {
			if (waitingDialog != null) {
				waitingDialog.dismiss();
			}
		} catch (Exception ignored) {
		}
		try {
			waitingDialog = ProgressDialog.show(activity, activity.getString(R.string.please_wait), activity.getString(R.string.please_wait));
			waitingDialog.setCancelable(false);
			waitingDialog.setCanceledOnTouchOutside(false);
			waitingDialog.show();
		} catch (Exception e) {
			util.AppUtils.logErrorMessage("BaseCrossing", "ERROR in showWaitingDialog!!",e);
		}
	}

	/**
	 * Tries the implicit action first, then the named activity directly. Both use request code
	 * 736, so onActivityResult sees the same code either way.
	 */
	public static void openBuyPoints(Activity activity) {
		try {
			activity.startActivityForResult(new Intent("chrl.buy_pots"), 736);
			BackNavigator.applyOpenTransition(activity);
		} catch (ActivityNotFoundException acea) {
			try {
				Intent it = new Intent(Intent.ACTION_MAIN);
				it.setClassName("com.velbetro.sayhi", "com.velbetro.sayhi.points.BuyPointsActivity");
				activity.startActivityForResult(it, 736);
				BackNavigator.applyOpenTransition(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The package counts as installed when the package manager resolves its application info;
	 * NameNotFoundException means it isn't installed.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException ignored) {
			return false;
		}
		return true;
	}

	/**
	 * Rethrows the given exception unchanged without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
