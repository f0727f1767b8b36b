/*
 * Static helpers shared across the app's screens: dialog window styling, toasts, screen and status
 * bar measurements, version and language lookups, connectivity checks, smiley text building, a
 * thumbnail download, whole-file reading and an MD5 hex digest. Every toast method shares the one
 * static toast field, cancelling whatever it holds before showing a replacement. The resource-id
 * and Safe toast variants move the work to the UI thread when they are called from another thread.
 * getVersionCode caches its answer in cachedVersionCode, and appendCommonParams reads it to tag
 * request URLs. Several methods swallow exceptions and fall back to a default instead of failing.
 */
package app.filters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import java.io.ByteArrayOutputStream;

import app.rating.SmileyParser;
import app.common.RemoteConfig;

public final class AppUtils {

    /**
     * -1 means the version has not been read yet; getVersionCode fills this on its first
     * successful lookup and returns it from then on without asking the package manager again.
     */
    static int cachedVersionCode = -1;

    /**
     * Dims whatever is behind the dialog with amount 0.65, uses the platform dialog animation and
     * clears the window background so only the dialog's own content view is drawn.
     */
    public static void setupDialogWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        window.getAttributes().dimAmount = 0.65f;
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = android.R.style.Animation_Dialog;
        // Writing the attributes back applies the dim amount and animation that were set on them
        // above.
        window.setAttributes(wlp);

        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * The toast these helpers showed most recently. Each show method cancels it first, so a new
     * message replaces the old one instead of queuing behind it, and then stores the new toast
     * here.
     */
    private static Toast toast;
    /**
     * Any exception while building or showing the toast is swallowed, so the only sign of a
     * failure is that no message appears.
     */
    public static void showShortToast(Activity a, String t) {
        try {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            Toast aToast = makeToast(a, t, Toast.LENGTH_SHORT);
            // CENTER_VERTICAL with zero offsets places the toast in the vertical middle of the
            // screen instead of the default bottom position.
            aToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            aToast.show();
            toast = aToast;
        } catch (Exception e) {

        }
    }

    public static void showLongToast(Activity a, String t) {
        try {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            Toast aToast = makeToast(a, t, Toast.LENGTH_LONG);
            aToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            aToast.show();
            toast = aToast;
        } catch (Exception e) {

        }
    }

    /**
     * Builds a toast but does not show it. On API 25 (N_MR1) exactly, it makes a CustomToast whose
     * view is inflated from the platform's own toast layout, found by resource name, and puts the
     * text into the platform message view. Every other version uses the standard Toast.makeText.
     */
    public static Toast makeToast(Activity a, String t, int length) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            CustomToast toast = new CustomToast(a);
            LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Resources appR = a.getResources();
            int id = appR.getIdentifier("transient_notification", "layout", "android");
            View view = inflater.inflate(id, null);
            id = appR.getIdentifier("message", "id", "android");
            TextView text = (TextView)view.findViewById(id);
            text.setText(t);
            toast.setView(view);
            toast.setDuration(length);
            return toast;
        }
        return Toast.makeText(a, t, length);
    }

    /**
     * Appends the shared query parameters with no leading separator, so the builder must already
     * end in ? or &. At time 123 with version code 42 it appends vts=123&vn=42&sys=a. The same
     * builder is returned for chaining.
     */
    public static StringBuilder appendCommonParams(Context context, StringBuilder urlBuilder) {
        urlBuilder.append("vts=");
        urlBuilder.append(System.currentTimeMillis());
        urlBuilder.append("&");
        urlBuilder.append("vn");
        urlBuilder.append("=");
        urlBuilder.append(getVersionCode(context));
        urlBuilder.append("&sys=a");
        return urlBuilder;
    }

    /**
     * Downloads the scaled image at cdnHostTertiary + path + /scale/ + file, after passing that
     * URL through JsonRequest.redirect. The image is saved in app-private storage under the same
     * file name; for path /p and file a.jpg the request path ends in /p/scale/a.jpg.
     */
    public static void downloadThumbnail(Context context, String path, String file) {
        FileOutputStream out = null;
        HttpURLConnection httpUrlConnection = null;
        try {
            // Opening the private file in this mode truncates any earlier copy, so a download that
            // fails after this point leaves an empty file behind.
            out = context.openFileOutput(file, Context.MODE_PRIVATE);

            Log.i ("Util", "getting thumbnail...");
            URL url = new URL(app.request.JsonRequest.redirect(RemoteConfig.cdnHostTertiary + path + "/scale/" + file));
            URLConnection urlc = url.openConnection();

            httpUrlConnection = (HttpURLConnection) urlc;

            // The timeout is set before getInputStream opens the connection, because that call is
            // the connect step the limit applies to.
            urlc.setConnectTimeout(15000);
            InputStream in = httpUrlConnection.getInputStream();

            BufferedInputStream bis = new BufferedInputStream(in, 8190);
            ByteArrayOutputStream baf = new ByteArrayOutputStream(50);
            int current = 0;
            // Reads one byte at a time from the buffered stream into memory, so the whole image is
            // held before anything is written to the file.
            while ((current = bis.read()) != -1) {
                baf.write(current);
            }
            byte[] myImage = baf.toByteArray();

            // For an empty body nothing is written and the file stays empty.
            if ((myImage != null) && (myImage.length > 0)) {
                out.write(myImage, 0, myImage.length);
            }

            try {
                bis.close();
            } catch (Exception e) {

            }
            try {
                in.close();
                httpUrlConnection.disconnect();
            } catch (Exception e) {

            }
            out.close();

        } catch (Throwable t) {
            // Because sneakyThrow's return type is RuntimeException, this line can be a throw
            // statement, and the compiler treats the catch as ending here. The original Throwable,
            // checked or not, reaches the caller unwrapped.
            throw sneakyThrow(t);
        } finally {
            // Closes the file and the connection (with its stream) when a step above failed too.
            try {
                out.close();
            } catch (Exception e) {
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Reads the whole file into an array sized from file.length() at the start. The loop keeps
     * reading until the array is full or the stream reports end of file, since one read may return
     * fewer bytes than asked. If the file held fewer bytes than its length claimed, the stream is
     * closed and an IOException naming the file is thrown. An empty file yields an empty array.
     */
    static public byte[] readFileBytes(File file) throws IOException {
        InputStream fileInputStream = null;
        fileInputStream = new FileInputStream(file);
        byte[] result = new byte[(int)file.length()];
        int total = 0;
        int fileRead = 0;
        while (total < result.length &&
              (fileRead = fileInputStream.read(result, total, result.length - total)) >= 0) {
            total += fileRead;
        }
        if (total < result.length) {
            try {
                fileInputStream.close();
            } catch (Exception e) {
            }
            throw new IOException ("Could not completely read file " + file.getName());
        }
        fileInputStream.close();
        return result;
    }

    /**
     * Returns the default locale's language cut to at most two characters, so the three-letter
     * code fil becomes fi. If reading the locale throws, en is returned.
     */
    public static String getLanguageCode() {
        try {
            Locale loc = Locale.getDefault();
            String countryCode = loc.getLanguage();
            if (countryCode.length() > 2) {
                countryCode = countryCode.substring(0, 2);
            }
            return countryCode;
        } catch (Exception e) {

        }
        return "en";
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * One array is reused by every call, so a caller that keeps the returned array sees it
     * overwritten by the next call.
     */
    private static int[] screenSize = new int[2];
    /**
     * Fills the shared array as {widthPixels, heightPixels} from the default display's metrics.
     */
    public static int[] getScreenSizePixels(Activity ctx) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenSize[0] = displaymetrics.widthPixels;
        screenSize[1] = displaymetrics.heightPixels;
        return screenSize;
    }

    /**
     * Converts the text to a spannable with smiley images added by SmileyParser. When a parser
     * exists, null or empty text gives an empty builder; when there is none, the text is wrapped
     * unchanged.
     */
    public static SpannableStringBuilder buildSpannedText(Context c, Spanned t) {
        SmileyParser parser = SmileyParser.getInstance(c);
        if (parser != null) {
            SpannableStringBuilder spann = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(t)) {
                CharSequence addSmi = parser.addSmileys(t);
                spann.append(addSmi);
            }
            return spann;
        }
        return new SpannableStringBuilder(t);
    }


    /**
     * Works like buildSpannedText, but starts from a plain String.
     */
    public static SpannableStringBuilder buildSpannableText(Context c, String t) {
        SmileyParser parser = SmileyParser.getInstance(c);
        if (parser != null) {
            SpannableStringBuilder spann = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(t)) {
                CharSequence addSmi = parser.addSmileys(t);
                spann.append(addSmi);
            }
            return spann;
        }
        return new SpannableStringBuilder(t);
    }

    /**
     * Looks up the platform status_bar_height dimension by name. If the dimension is not found the
     * result stays 0; only an exception during the lookup falls back to 25dp converted by dipToPx.
     */
    public static int getStatusBarHeight(Context c) {
        int result = 0;
        try {
            String packageName = "android";
            int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", packageName);
            if (resourceId > 0) {
                result = c.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            result = AppUtils.dipToPx(c, 25);
        }

        return result;
    }

    /**
     * Returns the app's versionCode from the package manager and caches it. A failed lookup
     * returns 0 and is not cached, so the next call tries again.
     */
    public static int getVersionCode(Context ctx) {
        if (cachedVersionCode != -1) {
            return cachedVersionCode;
        }

        PackageInfo pinfo;
        int versionNumber = 0;
        try {
            pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionNumber = pinfo.versionCode;
            cachedVersionCode = versionNumber;
        } catch (Exception e) {

        }
        return versionNumber;
    }

    /**
     * Asks the input method manager to hide the soft keyboard for the window that holds et, and
     * returns the manager's result unchanged.
     */
    public static boolean hideKeyboard(Context ctx, EditText et) {
        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * True only when there is an active network and it reports itself connected; no active network
     * gives false.
     */
    public static boolean isNetworkConnected(Context ctx) {
        final ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the current configuration lays out right to left, as it does for Arabic or Hebrew
     * locales.
     */
    @SuppressLint("NewApi")
    public static boolean isRtl(Context ctx) {
        int layoutDirection = ctx.getResources().getConfiguration().getLayoutDirection();
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            return true;
        }
        return false;
    }

    /**
     * True when every character is an ASCII digit from 0 to 9. An empty string counts as numeric,
     * and a sign, space or decimal point gives false: 042 is true, -4 is false. A null argument
     * throws.
     */
    public static boolean isNumeric(String str) {
        int sz = str.length();
        for (int i = 0; i < sz; i ++) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a long toast with the given string resource. On the main thread it is shown directly;
     * from any other thread the same steps are posted with runOnUiThread, so the toast is always
     * built on the UI thread.
     */
    public static void showLongToastResId(final Activity a, final int resId) {
        try {
            // Comparing the two loopers tells whether the caller is already on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                Toast aToast = makeToast(a, a.getString(resId), Toast.LENGTH_LONG);
                aToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                aToast.show();
                toast = aToast;
            } else {
                a.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (toast != null) {
                                toast.cancel();
                                toast = null;
                            }
                            Toast aToast = makeToast(a, a.getString(resId), Toast.LENGTH_LONG);
                            aToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            aToast.show();
                            toast = aToast;
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like showLongToastResId but takes literal text. Null or empty text is dropped before
     * anything happens, and off the main thread the work goes to a CustomMessageTask run on the UI
     * thread.
     */
    public static void showLongToastSafe(final Activity a, final String txt) {
        if (txt == null || txt.length() == 0) {
            return;
        }
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                Toast aToast = makeToast(a, txt, Toast.LENGTH_LONG);
                aToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                aToast.show();
                toast = aToast;
            } else {
                // The last argument is passed to the task as is: this long-toast path passes 0,
                // and the short-toast path passes 2.
                a.runOnUiThread(new CustomMessageTask(a, txt, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Short-toast counterpart of showLongToastResId, with the same main-thread check and the same
     * posting to the UI thread.
     */
    public static void showShortToastResId(final Activity a, final int resId) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                Toast aToast = makeToast(a, a.getString(resId), Toast.LENGTH_SHORT);
                aToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                aToast.show();
                toast = aToast;
            } else {
                a.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (toast != null) {
                                toast.cancel();
                                toast = null;
                            }
                            Toast aToast = makeToast(a, a.getString(resId), Toast.LENGTH_SHORT);
                            aToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            aToast.show();
                            toast = aToast;
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Short counterpart of showLongToastSafe, except that the text is not checked for null or
     * empty before use.
     */
    public static void showShortToastSafe(final Activity a, final String txt) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                Toast aToast = makeToast(a, txt, Toast.LENGTH_SHORT);
                aToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                aToast.show();
                toast = aToast;
            } else {
                a.runOnUiThread(new CustomMessageTask(a, txt, 2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the MD5 digest of the string's bytes, encoded with the platform default charset, as
     * 32 lowercase hex characters. Null input gives an empty string, and so does a platform
     * without MD5.
     */
    public static String md5(final String s) {
        if (s == null) {
            return "";
        }
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                // Java bytes are signed, so adding 256 maps them into 0 to 255, and a leading 0 is
                // added below 16 to keep two digits per byte. Byte -1 becomes 255 and is written
                // ff; 10 is written 0a.
                int buf = messageDigest[i];
                if (buf < 0){
                    buf += 256;
                }
                if (buf < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(buf));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e("Util", "ERROR");
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Lets the activity's content lay out under the status bar and makes the bar itself
     * transparent. The system bar background flag is needed for setStatusBarColor to have any
     * effect.
     */
    public static void setTransparentStatusBar(Activity a) {
        a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        a.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        a.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Lets a screen's window draw under a translucent status bar; a screen that doesn't want it
     * clears the flag again.
     */
    public static void applyTheme(Activity a) {
        a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * True while the activity is neither finishing nor destroyed, so a dialog or toast may still
     * be shown over it.
     */
    public static boolean isAlive(Activity a) {
        return a != null && !a.isFinishing() && !a.isDestroyed();
    }

    /**
     * Opens the url in whatever app handles it; nothing happens when none does.
     */
    public static void openUrl(Activity a, String url) {
        try {
            a.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        } catch (Exception e) {
            Log.e("Util", "ERROR no app for " + url);
        }
    }

    /**
     * Sets the status bar color directly, without adding the flags that setTransparentStatusBar
     * adds.
     */
    public static void setStatusBarColor2(Activity a, int color) {
        a.getWindow().setStatusBarColor(color);
    }

    /**
     * Converts density-independent pixels to pixels, and the added 0.5 rounds to the nearest whole
     * pixel: 25dp at density 2.75 gives 68.75 + 0.5 = 69.25, returned as 69.
     */
    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so nothing is checked at runtime and the
        // original throwable propagates unchanged; the method never actually returns.
        throw (T) thrown;
    }
}
