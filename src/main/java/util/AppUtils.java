/*
 * Static helpers for an Android app, grouped into several independent jobs. One routes push-style
 * event data by its "k" key into local or system broadcasts. Others download binary resources,
 * picking a host from the prefix before the first underscore in a name, and stream a URL into a
 * file through a temporary name. There are also permission and app-op checks, argument and state
 * guards, small string builders, and setters that attach lifecycle-related owners to views as
 * tags. Apart from the TAG constant and the fixed attribute arrays, the methods share no state,
 * and no call order is required.
 */
package util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import app.battle.BuddySync;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renlevik.plugin.moxi.R;

import app.common.AppPreferences;
import app.common.RemoteConfig;

import app.core.EventData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import live.brainbattle.BattleCallView;

import org.json.JSONObject;

import quiz.CallEventListener;

import androidx.savedstate.SavedStateRegistryOwner;

public final class AppUtils {
    /**
     * Each array lists attribute ids in a fixed order. Any code that resolves styled attributes
     * with one of these arrays reads values by position, so inserting or reordering an entry
     * shifts every later index.
     */
    public static final int[] DRAWABLE_ATTRS = {android.R.attr.dither, android.R.attr.visible, android.R.attr.variablePadding,
            android.R.attr.constantSize, android.R.attr.enterFadeDuration, android.R.attr.exitFadeDuration};
    public static final int[] ID_DRAWABLE_ATTRS = {android.R.attr.id, android.R.attr.drawable};
    public static final int[] TRANSITION_ATTRS = {android.R.attr.drawable, android.R.attr.toId, android.R.attr.fromId,
            android.R.attr.reversible};
    public static final int[] RECYCLER_VIEW_ATTRS = {android.R.attr.orientation, android.R.attr.clipToPadding,
            android.R.attr.descendantFocusability, R.attr.fastScrollEnabled, R.attr.fastScrollHorizontalThumbDrawable,
            R.attr.fastScrollHorizontalTrackDrawable, R.attr.fastScrollVerticalThumbDrawable,
            R.attr.fastScrollVerticalTrackDrawable, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount,
            R.attr.stackFromEnd};
    public static final int[] CARD_VIEW_ATTRS = {android.R.attr.minWidth, android.R.attr.minHeight, R.attr.cardBackgroundColor,
            R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardPreventCornerOverlap,
            R.attr.cardUseCompatPadding, R.attr.contentPadding, R.attr.contentPaddingBottom, R.attr.contentPaddingLeft,
            R.attr.contentPaddingRight, R.attr.contentPaddingTop};
    public static final int[] SIGN_IN_BUTTON_ATTRS = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
    public static final int[] SWIPE_REFRESH_ATTRS = {R.attr.swipeRefreshLayoutProgressSpinnerBackgroundColor};
    public static final int[] COLOR_ITEM_ATTRS = {android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, R.attr.alpha,
            R.attr.lStar};
    public static final int[] FONT_FAMILY_ATTRS = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts,
            R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage,
            R.attr.fontProviderQuery, R.attr.fontProviderSystemFontFamily};
    public static final int[] FONT_FAMILY_FONT_ATTRS = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle,
            android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, R.attr.font, R.attr.fontStyle,
            R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
    public static final int[] GRADIENT_COLOR_ATTRS = {android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type,
            android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode,
            android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX,
            android.R.attr.endY};
    public static final int[] GRADIENT_COLOR_ITEM_ATTRS = {android.R.attr.color, android.R.attr.offset};

    /**
     * The empty public constructor lets instances be created even though every helper is static.
     */
    public AppUtils() {}

    /**
     * Returns false only when the "k" value matches none of the six handled keys; every other path
     * returns true, including the catch. A null key makes key.equals throw, so it also ends in the
     * catch and returns true. For "matched" and "accept", the nested "u" value is a JSON string
     * that is parsed again into a CallEventListener. The buddy is refreshed through the content
     * resolver before the broadcast is sent.
     */
    public static boolean handleNotificationAction(Activity activity, EventData data) {
        try {
            String key = data.getString("k");
            if (key.equals("matched")) {
                // Without "u", the "gt" object is handed to BattleCallView instead; optJSONObject
                // gives null when "gt" is absent.
                if (data.getJson().has("u")) {
                    final String eventTime = data.getType();
                    final CallEventListener ev = CallEventListener.fromJson(new JSONObject(data.getJson().getString("u")));
                    BuddySync.refreshBuddy(activity.getContentResolver(), ev.getBuddy());
                    Intent i = new Intent("bdy.s.up");
                    i.putExtra("chrl.dt", eventTime);
                    i.putExtra("chrl.dt2", ev.getBuddy().hiNo);
                    // The categories extra is added only when parsing yields a non-empty array, so
                    // receivers must handle "chrl.dt4" being absent.
                    int[] selectedCategories = app.common.AppUtils.parseIntArray(ev.categories);
                    if (selectedCategories != null && selectedCategories.length > 0) {
                        i.putExtra("chrl.dt4", selectedCategories);
                    }
                    i.putExtra("chrl.dt5", ev.matchInfo);
                    i.putExtra("chrl.dt6", ev.matchExtra);

                    LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                } else {
                    BattleCallView.addItems(activity, data.getJson().optJSONObject("gt"));
                }
                return true;
            }
            if (key.equals("accept")) {
                final String eventTime = data.getType();
                // Unlike "matched", "u" is read with getString here, so a missing "u" throws and
                // the catch returns true without broadcasting.
                final CallEventListener ev = CallEventListener.fromJson(new JSONObject(data.getJson().getString("u")));
                BuddySync.refreshBuddy(activity.getContentResolver(), ev.getBuddy());
                Intent i = new Intent("bdy.s.up");
                i.putExtra("chrl.dt", eventTime);
                i.putExtra("chrl.dt2", ev.getBuddy().hiNo);
                int[] selectedCategories = app.common.AppUtils.parseIntArray(ev.categories);
                if (selectedCategories != null && selectedCategories.length > 0) {
                    i.putExtra("chrl.dt4", selectedCategories);
                }
                LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                return true;
            }
            if (key.equals("exit")) {
                // The "d" value is forwarded unchanged as "chrl.dt" to local receivers of
                // "aha.rmex".
                final String pkname = data.getString("d");
                final Intent ntfIntent = new Intent("aha.rmex");
                ntfIntent.putExtra("chrl.dt", pkname);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(ntfIntent);
                return true;
            }
            if (key.equals("gift")) {
                // A gift that the partner paid for, in the form that Gift.fromJson reads.
                final Intent giftIntent = new Intent("aha.gift.receive");
                // The whole event JSON is passed on as a string, not individual fields.
                giftIntent.putExtra("chrl.dt", data.getJson().toString());
                LocalBroadcastManager.getInstance(activity).sendBroadcast(giftIntent);
                return true;
            }
            if (key.equals("zan")) {
                // The broadcast fires only when AppPreferences reports that the stored last-seen
                // time was updated, so a repeated or older timestamp sends nothing. Unlike the
                // other keys, this one uses the system-wide activity.sendBroadcast rather than
                // LocalBroadcastManager.
                long imageLastUpdateTime = data.getTimestamp();
                if (AppPreferences.updateLastSeenTime(activity, imageLastUpdateTime)) {
                    Intent newLikeIntent = new Intent("aha.nlks");
                    activity.sendBroadcast(newLikeIntent);
                }
                return true;
            }
            // The "low" value is read but not used; this key is only marked as handled.
            if (key.equals("low")) {
                data.getJson().optLong("low", 0L);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }


    /**
     * Appends a short type name, an opening brace and the hexadecimal identity hash; no closing
     * brace is added here. Anonymous classes have an empty simple name, so the name is taken from
     * getName and cut after the last dot: for example, "a.b.Foo$1" becomes "Foo$1".
     */
    public static void appendObjectSummary(Object object, StringBuilder builder) {
        if (object == null) {
            builder.append("null");
        } else {
            String className = object.getClass().getSimpleName();
            if (className.length() <= 0) {
                className = object.getClass().getName();
                int i = className.lastIndexOf('.');
                if (i > 0) {
                    className = className.substring(i + 1);
                }
            }

            builder.append(className);
            builder.append('{');
            builder.append(Integer.toHexString(System.identityHashCode(object)));
        }
    }

    /**
     * The check runs in two stages: first the ordinary permission check, then the app op tied to
     * that permission. It returns PERMISSION_DENIED (-1) when the permission itself is denied or
     * the uid has no packages, and -2 when the app op does not allow it. When packageName is null,
     * the first package the PackageManager lists for the uid is used.
     */
    public static int checkPackagePermission(Context context, String permissionName, int pid, int uid, @Nullable String packageName) {
        if (context.checkPermission(permissionName, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        String permissionToOp = AppOpsManagerCompat.permissionToOp(permissionName);
        if (permissionToOp == null) {
            // No app op behind this permission, so it is granted.
            return PackageManager.PERMISSION_GRANTED;
        }

        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packageNames[0];
        }

        int ret;
        // Noting the op directly is done only when the uid and package are this app's own; for any
        // other caller it is noted as a proxy op on that package's behalf.
        if (Process.myUid() == uid && ObjectsCompat.equals(context.getPackageName(), packageName)) {
            ret = AppOpsManagerCompat.noteOpNoThrow(context, permissionToOp, uid, packageName);
        } else {
            ret = AppOpsManagerCompat.noteProxyOpNoThrow(context, permissionToOp, packageName);
        }

        // Any non-zero app-op mode counts as not allowed and maps to -2, which callers can tell
        // apart from PERMISSION_DENIED.
        return ret != 0 ? -2
                : PackageManager.PERMISSION_GRANTED;
    }



    /**
     * If the exception has no message, the log line reads "ERROR! null".
     */
    public static void logError(String TAG, Exception e) {
        Log.e(TAG, "ERROR! " + e.getMessage());
        e.printStackTrace();
    }

    public static void logErrorMessage(String TAG, String msg, Exception e) {
        Log.e(TAG, msg + "!!!!!!!!!!!!!!!!");
        e.printStackTrace();
    }

    /**
     * Log tag shared by the three fetch methods and downloadFileToDirectory.
     */
    final private static String TAG = "GetBinaryReq";

    /**
     * Returns the downloaded bytes, or null on every failure path: no underscore, an underscore at
     * index 0, an unknown prefix, or any download exception. The part before the first underscore
     * picks the host and the rest becomes the path. For example, "urpo_x/y.png" downloads
     * RemoteConfig.cdnHostSecondary + "x/y.png". The three fetch methods differ only in the path
     * segment added in the "moca-icon" branch.
     */
    public static byte[] fetchBinaryResource(String bucketName) {
        byte[] buffer = null;

        try {
            // The check is > 0, not != -1, so a name that starts with an underscore is rejected
            // here even though splitBucketName would accept it.
            if(bucketName.indexOf("_") > 0 ) {
                String[] bucketAndFile = splitBucketName(bucketName);
                if(bucketAndFile[0].equals("moca-icon"))
                {
                    try {
                        // The first three prefixes catch download errors in their own try blocks;
                        // the later ones let errors reach the outer catch. Either way the method
                        // returns null.
                        buffer = app.common.AppUtils.downloadBytes("https://icons.cdn.example/filters:quality(50)/" + bucketAndFile[1]);
                    } catch (Exception e) {
                        logErrorMessage(TAG, "ERROR using CDN!", e);
                    }
                } else if(bucketAndFile[0].equals("g-st"))
                {
                    try {
                        buffer = app.common.AppUtils.downloadBytes(RemoteConfig.cdnHostQuaternary + bucketAndFile[1]);
                    } catch (Exception ex1) {
                        logErrorMessage(TAG, "ERROR using CDN for banned!", ex1);
                    }
                } else if(bucketAndFile[0].equals("hi-plugin"))
                {
                    try {
                        buffer = app.common.AppUtils.downloadBytes(RemoteConfig.cdnHostSenary + bucketAndFile[1]);
                    } catch (Exception ex1) {
                        logErrorMessage(TAG, "ERROR using CDN for banned!", ex1);
                    }
                }else if(bucketAndFile[0].equals("urpo"))
                {
                    buffer = app.common.AppUtils.downloadBytes(RemoteConfig.cdnHostSecondary + bucketAndFile[1]);
                } else if(bucketAndFile[0].equals("hi-icon") || bucketAndFile[0].equals("a-u"))
                {
                    buffer = app.common.AppUtils.downloadBytes(RemoteConfig.cdnHostPrimary + bucketAndFile[1]);
                }else if(bucketAndFile[0].equals("pluginroid"))
                {
                    buffer = app.common.AppUtils.downloadBytes("https://plugins.cdn.example/" + bucketAndFile[1]);
                }
            } else {
                Log.e(TAG, "ERROR in GetBinaryReq: name parse error");
            }
        } catch (Exception e) {
            logErrorMessage(TAG, "ERROR in saveByteResult()", e);
        }

        return buffer;
    }


    /**
     * Same routing as fetchBinaryResource, except that the "moca-icon" path gains an extra "a/"
     * segment before the file part.
     */
    public static byte[] fetchBinaryResourceA(String bucketName) {
        byte[] buffer = null;

        try {
            if(bucketName.indexOf("_") > 0 ) {
                String[] bucketAndFile = splitBucketName(bucketName);
                if(bucketAndFile[0].equals("moca-icon"))
                {
                    try {
                        buffer = app.common.AppUtils.downloadBytes("https://icons.cdn.example/filters:quality(50)/a/" + bucketAndFile[1]);
                    } catch (Exception e) {
                        logErrorMessage(TAG, "ERROR using CDN!", e);
                    }
                } else if(bucketAndFile[0].equals("g-st"))
                {
                    try {
                        buffer = app.common.AppUtils.downloadBytes(RemoteConfig.cdnHostQuaternary + bucketAndFile[1]);
                    } catch (Exception ex1) {
                        logErrorMessage(TAG, "ERROR using CDN for banned!", ex1);
                    }
                } else if(bucketAndFile[0].equals("hi-plugin"))
                {
                    try {
                        buffer = app.common.AppUtils.downloadBytes(RemoteConfig.cdnHostSenary + bucketAndFile[1]);
                    } catch (Exception ex1) {
                        logErrorMessage(TAG, "ERROR using CDN for banned!", ex1);
                    }
                }else if(bucketAndFile[0].equals("urpo"))
                {
                    buffer = app.common.AppUtils.downloadBytes(RemoteConfig.cdnHostSecondary + bucketAndFile[1]);
                } else if(bucketAndFile[0].equals("hi-icon") || bucketAndFile[0].equals("a-u"))
                {
                    buffer = app.common.AppUtils.downloadBytes(RemoteConfig.cdnHostPrimary + bucketAndFile[1]);
                }else if(bucketAndFile[0].equals("pluginroid"))
                {
                    buffer = app.common.AppUtils.downloadBytes("https://plugins.cdn.example/" + bucketAndFile[1]);
                }
            } else {
                Log.e(TAG, "ERROR in GetBinaryReq: name parse error");
            }
        } catch (Exception e) {
            logErrorMessage(TAG, "ERROR in saveByteResult()", e);
        }

        return buffer;
    }

    /**
     * Same routing again, with "10s/" inserted before the file part for "moca-icon"; every other
     * prefix resolves to the same URL as in the other two fetch methods.
     */
    public static byte[] fetchBinaryResource10s(String bucketName) {
        byte[] buffer = null;

        try {
            if(bucketName.indexOf("_") > 0 ) {
                String[] bucketAndFile = splitBucketName(bucketName);
                if(bucketAndFile[0].equals("moca-icon"))
                {
                    try {
                        buffer = app.common.AppUtils.downloadBytes("https://icons.cdn.example/filters:quality(50)/10s/" + bucketAndFile[1]);
                    } catch (Exception e) {
                        logErrorMessage(TAG, "ERROR using CDN!", e);
                    }
                } else if(bucketAndFile[0].equals("g-st"))
                {
                    try {
                        buffer = app.common.AppUtils.downloadBytes(RemoteConfig.cdnHostQuaternary + bucketAndFile[1]);
                    } catch (Exception ex1) {
                        logErrorMessage(TAG, "ERROR using CDN for banned!", ex1);
                    }
                } else if(bucketAndFile[0].equals("hi-plugin"))
                {
                    try {
                        buffer = app.common.AppUtils.downloadBytes(RemoteConfig.cdnHostSenary + bucketAndFile[1]);
                    } catch (Exception ex1) {
                        logErrorMessage(TAG, "ERROR using CDN for banned!", ex1);
                    }
                }else if(bucketAndFile[0].equals("urpo"))
                {
                    buffer = app.common.AppUtils.downloadBytes(RemoteConfig.cdnHostSecondary + bucketAndFile[1]);
                } else if(bucketAndFile[0].equals("hi-icon") || bucketAndFile[0].equals("a-u"))
                {
                    buffer = app.common.AppUtils.downloadBytes(RemoteConfig.cdnHostPrimary + bucketAndFile[1]);
                }else if(bucketAndFile[0].equals("pluginroid"))
                {
                    buffer = app.common.AppUtils.downloadBytes("https://plugins.cdn.example/" + bucketAndFile[1]);
                }
            } else {
                Log.e(TAG, "ERROR in GetBinaryReq: name parse error");
            }
        } catch (Exception e) {
            logErrorMessage(TAG, "ERROR in saveByteResult()", e);
        }

        return buffer;
    }

    /**
     * Rewrites an icon path onto a new host by dropping everything up to and including the
     * character after the bucket name. "moca-icon" is 9 characters long and "hi-icon" is 7, hence
     * the +9+1 and +7+1. For example, "p/moca-icon/a.png" with host "h/" gives "h/a.png".
     * "hi-icon" paths always go to cdnHostPrimary and ignore the host argument. Paths that contain
     * neither name are returned unchanged.
     */
    public static String replaceIconHost(String mainIconPath, String host) {
        try
        {
            int index = mainIconPath.indexOf("moca-icon");
            if(index == -1)
            {
                index = mainIconPath.indexOf("hi-icon");
                if(index == -1)
                {
                    return mainIconPath;
                }
                else
                {
                    // If the bucket name ends the string, index + 8 is past its length, so
                    // substring throws and the catch returns the original path.
                    return RemoteConfig.cdnHostPrimary + mainIconPath.substring(index + 7 + 1);
                }
            }
            else
            {
                return host + mainIconPath.substring(index + 9 + 1);
            }



        }catch (Exception e) {
            e.printStackTrace();
        }

        return mainIconPath;

    }


    public static boolean isProblematicManufacturer() {
        // Locale.ENGLISH keeps the lower-casing unaffected by the device locale, for example a
        // Turkish dotless i, so "LGE" and "SAMSUNG" still match.
        return Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("lge") || Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("samsung") ? true : false;
    }

    /**
     * Splits at the first underscore only, so "hi-icon_a_b.png" gives {"hi-icon", "a_b.png"}.
     * Returns null when there is no underscore, which the fetch methods avoid by checking indexOf
     * first.
     */
    public static String[] splitBucketName(String origBucketName) {
        int pos = origBucketName.indexOf("_");
        String strNBucket = null;
        String bucketName = null;
        if(pos != -1) {
            strNBucket = origBucketName.substring(0,pos);
            bucketName = origBucketName.substring(pos + 1);
            return new String[] {strNBucket, bucketName};
        } else {
            Log.e("protocol", "ERRROR in parseBucketName");
            return null;
        }
    }


    /**
     * Adds a no-op ValueAnimator at index 0 whose duration equals the longest start delay plus
     * duration. This keeps the set running for the full span even if the set's own timing ignores
     * start delays. For example, animators of 100+300 ms and 0+500 ms give a 500 ms filler. The
     * caller's list is modified in place, so it must be mutable.
     */
    public static void playAnimatorsTogether(AnimatorSet animSet, List<Animator> animators) {
        long totalDuration = 0L;
        for (int i = 0, n = animators.size(); i < n; i++) {
            Animator animator = animators.get(i);
            totalDuration = Math.max(totalDuration,
                    animator.getStartDelay() + animator.getDuration());
        }
        ValueAnimator delayAnimator = ValueAnimator.ofInt(0, 0);
        delayAnimator.setDuration(totalDuration);
        animators.add(0, delayAnimator);
        animSet.playTogether(animators);
    }

    /**
     * Data is written to "<filename>.tmp" and renamed only after the whole stream is copied, so a
     * partial download never appears under the final name. On any exception the temp file is
     * deleted and the exception is rethrown to the caller.
     */
    public static void downloadFileToDirectory(String path, String filename, String url) throws IOException {

        String tempName = filename + ".tmp";

        File file = new File(path, tempName);
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        try {
            int BUFFER_SIZE = 4096;
            // The URL goes through JsonRequest.redirect before the connection is opened, so the
            // host actually contacted may differ from the argument.
            urlConnection = (HttpURLConnection) new URL(app.request.JsonRequest.redirect(url)).openConnection();
            // Both the connect timeout and the read timeout are 20 seconds.
            urlConnection.setConnectTimeout(1000 * 20);
            urlConnection.setReadTimeout(1000 * 20);
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setDoInput(true);
            is = urlConnection.getInputStream();
            BufferedInputStream in = new BufferedInputStream(is, BUFFER_SIZE);
            FileOutputStream fout = new FileOutputStream(file);

            byte[] data = new byte[BUFFER_SIZE];
            int byteCount;
            while ((byteCount = in.read(data, 0, BUFFER_SIZE)) != -1) {
                fout.write(data, 0, byteCount);
            }
            try {
                // Both streams are closed before the rename, so every buffered byte is on disk
                // when the file gets its final name.
                in.close();
                fout.close();
            } catch (Exception ex) {
            }

            file.renameTo(new File(path, filename));
        } catch (Exception ex) {
            logErrorMessage(TAG, "Exception in getWebResponseForFileByURL:", ex);
            if (file.exists())
                file.delete();

            throw ex;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (urlConnection != null)
                    urlConnection.disconnect();
            } catch (Exception e) {
            }
        }


    }



    /**
     * Writes the map as a flat JSON object whose keys and values are quoted; a null value is
     * written as bare null. For example, {a=1, b=null} gives {"a":"1","b":null}. Entries come out
     * in HashMap iteration order, and characters are copied as they are.
     */
    public static void appendJsonMap(StringBuilder stringBuilder, HashMap<String, String> dic) {
        stringBuilder.append("{");
        boolean first = true;
        Set<String> keys = dic.keySet();
        for (String key : keys) {
            if (!first)
                stringBuilder.append(",");
            first = false;
            String value = dic.get(key);

            stringBuilder.append("\"");
            stringBuilder.append(key);
            stringBuilder.append("\":");
            if (value == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append("\"");
                stringBuilder.append(value);
                stringBuilder.append("\"");
            }
        }
        stringBuilder.append("}");
    }

    /**
     * Both parameters are ignored; the body is empty.
     */
    public AppUtils(boolean flag, Configuration configuration) {}

    /**
     * String.valueOf turns a null message into the text "null" rather than failing while building
     * the exception.
     */
    public static void checkArgument(boolean expression, @NonNull Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Returns the value so that a call can wrap an expression inline; zero passes.
     */
    public static int checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    public static int checkNonNegativeWithMessage(int value, @NonNull String errorMessage) {
        if (value < 0) {
            throw new IllegalArgumentException(errorMessage);
        }
        return value;
    }

    @NonNull
    public static Object checkNotNull(@Nullable Object reference, @NonNull Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * A null message is allowed, and the exception then carries no message.
     */
    public static void checkState(boolean expression, @Nullable String errorMessage) {
        if (!expression) {
            throw new IllegalStateException(errorMessage);
        }
    }





    /**
     * Stores the owner as a view tag under a fixed id, where later code can look it up; passing
     * null clears the tag.
     */
    public static void setViewTreeLifecycleOwner(@NonNull View view,
                                                 @Nullable LifecycleOwner lifecycleOwner) {
        view.setTag(R.id.view_tree_lifecycle_owner, lifecycleOwner);
    }


    /**
     * Uses its own tag id, so it does not overwrite the lifecycle owner set on the same view.
     */
    public static void setViewTreeViewModelStoreOwner(@NonNull View view,
                                                      @Nullable ViewModelStoreOwner viewModelStoreOwner) {
        view.setTag(R.id.view_tree_view_model_store_owner, viewModelStoreOwner);
    }

    /**
     * The view must be non-null, since requireNonNull throws a NullPointerException with "<this>"
     * as the message; the owner may be null, which clears the tag.
     */
    public static final void setViewTreeSavedStateRegistryOwner(
            View $this$setViewTreeSavedStateRegistryOwner,
            SavedStateRegistryOwner savedStateOwner) {
        java.util.Objects.requireNonNull($this$setViewTreeSavedStateRegistryOwner, "<this>");
        $this$setViewTreeSavedStateRegistryOwner.setTag(R.id.view_tree_saved_state_registry_owner, savedStateOwner);
    }
}
