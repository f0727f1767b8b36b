/*
 * Reads and writes user settings kept in several SharedPreferences files, an asset and a private
 * file. Most results are cached in static fields on first request, so later reads are served from
 * memory. The prefs field stays null until initPreferences runs; the gender methods and
 * clearPreferences call it when needed. Writes use apply(), so disk updates happen asynchronously
 * after memory and the editor change.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.BitmapCache;
import app.core.VideoEffect;
import app.ui.CircularBitmapDrawable;
import util.AppUtils;
import util.AppUtils;

public class AppPreferences {
    /**
     * Default shared preferences. Stays null until initPreferences runs.
     */
    protected static SharedPreferences prefs;
    private static String region;
    /**
     * -1 means not read yet. A stored 2, the default, is what hasGender treats as no gender
     * chosen.
     */
    private static int gender = -1;
    private static ArrayList recentChats;
    private static HashMap<String, Boolean> notifyFlags = new HashMap<String, Boolean>();
    /**
     * Per buddy, maps an effect type written as a string to its effect key.
     */
    private static HashMap<String, JSONObject> jsonCache = new HashMap<String, JSONObject>(5);
  /**
   * The first entry is the fallback language in getMatchLanguage.
   */
  public static final String[] SUPPORTED_LANGUAGES = {"en", "ar", "ja", "zh", "hi", "pt", "de", "fr", "ko", "tr", "es", "ru", "in"};
    private static CircularBitmapDrawable avatarHolder = null;
    private static boolean fileMissing;

    public static void clearPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        // The last host name is read before clearing so it can be written back; sctC is also set
        // to true after the wipe.
        final String lastHostName = prefs.getString("lgoutHN", null);

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putBoolean("sctC", true);
        if (lastHostName != null) {
            editor.putString("lgoutHN", lastHostName);
        }
        editor.apply();

        prefs = context.getSharedPreferences("rxp", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();

        prefs = context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();

        // The default preferences are cleared too, while static caches such as gender, region and
        // jsonCache keep their in-memory values.
        if (AppPreferences.prefs == null) {
            AppPreferences.initPreferences(context);
        }

        AppPreferences.prefs.edit().clear().apply();
    }

    /**
     * Returns the buddy's cached JSON, loading it on first use from buddy + "_mEf" in "rxs". A
     * missing entry caches an empty object; unparsable text caches nothing and the final lookup
     * returns null.
     */
    public static JSONObject getJsonCache(Context c, String buddy) {
        try {
            JSONObject re;
            if (jsonCache.containsKey(buddy)) {
                re = jsonCache.get(buddy);
            } else {
                SharedPreferences prefs = c.getSharedPreferences("rxs", Context.MODE_PRIVATE);
                String extraData = prefs.getString(buddy + "_mEf", null);
                if (extraData != null) {
                    re = new JSONObject(extraData);
                    jsonCache.put(buddy, re);
                } else {
                    re = new JSONObject();
                    jsonCache.put(buddy, re);
                }
            }

            return re;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonCache.get(buddy);
    }

    /**
     * Reads "gendr" (default 2) only while gender is -1. After that, the cached value is returned
     * and setGender keeps it current.
     */
    public static int getGender(Context context) {
        if (prefs == null) {
            initPreferences(context);
        }

        if (gender == -1) {
            gender = prefs.getInt("gendr", 2);
        }

        return gender;
    }

    /**
     * Uses the stored match_language when that key exists. Otherwise it uses the device language
     * if it is supported, or "en" if not; for example, "pt" yields "pt" and "it" yields "en".
     */
    public static String getMatchLanguage(Context context) {
        SharedPreferences pref = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        if (pref.contains("match_language")) {
            return pref.getString("match_language", SUPPORTED_LANGUAGES[0]);
        } else {
            String myLanguage = app.filters.AppUtils.getLanguageCode();
            for (String s : SUPPORTED_LANGUAGES) {
                if (s.equals(myLanguage)) {
                    return s;
                }
            }

            return SUPPORTED_LANGUAGES[0];
        }
    }

    /**
     * Matches the device country against "alpha-2" in the country-region.json asset and returns
     * that entry's "sub-region". With no match or any error it gives "region_Global", and
     * whichever result it gets is cached, so a failure is not retried.
     */
    public static String getRegion(Context context) {
        if (region == null) {
            String result = "region_Global";
            try {
                AssetManager manager = context.getAssets();
                BufferedReader reader = new BufferedReader(new InputStreamReader(manager.open("country-region.json")));
                StringBuilder s = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    s.append(line);
                }

                JSONArray jsonArray = new JSONArray(s.toString());
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Looks up the entry for the device country.
                    if (object.getString("alpha-2").equals(Locale.getDefault().getCountry())) {
                        result = object.getString("sub-region");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            region = result;
        }

        return region;
    }


    /**
     * Needs a non-empty RemoteConfig.userToken. Tries BitmapCache under userName first, then
     * decodes the file in cacheDir named by the token. Only a successful result is cached; a null
     * decode or any exception returns null, so the next call tries again.
     */
    public static CircularBitmapDrawable loadProfileImage(Activity context) {
        if (avatarHolder != null) {
            return avatarHolder;
        }
        try {
            final String image = RemoteConfig.userToken;
            if (image != null && image.length() > 0) {

                Bitmap bt = BitmapCache.get(RemoteConfig.userName);
                if (bt != null) {
                    avatarHolder = new CircularBitmapDrawable(bt);
                    return avatarHolder;
                }

                File f = new File(RemoteConfig.cacheDir, image);
                if (f.exists()) {
                    BufferedInputStream bs = new BufferedInputStream(new FileInputStream(f));
                    bt = BitmapFactory.decodeStream(bs);
                    if (bt != null) {
                        avatarHolder = new CircularBitmapDrawable(bt);
                    } else {
                        bs.close();
                        return null;
                    }

                    bs.close();
                    if (avatarHolder != null) {
                        return avatarHolder;
                    }
                } else if (!fileMissing) {
                    fileMissing = true;
                }
            }
        } catch (Exception e) {
        }


        return null;
    }

    /**
     * Returns the list once it is loaded. Otherwise it reads a serialized ArrayList from
     * ranims.dat while holding the context's monitor.
     */
    public static List<String> getRecentChats(Context context) {
        if (recentChats != null) {
            return recentChats;
        }

        synchronized (context) {
            ObjectInputStream mInput = null;
            try {
                FileInputStream fs = context.openFileInput("ranims.dat");
                mInput = new ObjectInputStream(fs);
                ArrayList array = (ArrayList) mInput.readObject();
                fs.close();
                // The file is deleted after a successful read, so from then on the list lives only
                // in recentChats.
                context.deleteFile("ranims.dat");
                recentChats = array;
                return recentChats;
            } catch (FileNotFoundException e) {
                Log.e("Option", "File not found!!!!!!");
            } catch (Exception e) {
                AppUtils.logErrorMessage("Option", "ERROR in getRecentChats!!", e);
            } finally {
                if (mInput != null) {
                    try {
                        mInput.close();
                    } catch (Exception e2) {

                    }
                }
            }

            // A missing or unreadable file leaves an empty list cached, so the file is not read
            // again in this process.
            recentChats = new ArrayList();
        }

        return recentChats;
    }

    /**
     * Reads "N" + buddy (default true) once per buddy; after that the answer comes from
     * notifyFlags.
     */
    public static boolean isNotificationEnabled(Context context, String buddy) {
        if (notifyFlags.containsKey(buddy)) {
            return notifyFlags.get(buddy);
        }

        SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        boolean enabled = prefs.getBoolean("N" + buddy, true);
        notifyFlags.put(buddy, enabled);

        return enabled;
    }

    /**
     * Loads gender the same way as getGender and returns true for any value except 2, the default
     * when "gendr" was never written.
     */
    public static boolean hasGender(Context context) {
        if (prefs == null) {
            AppPreferences.initPreferences(context);
        }

        if (gender == -1) {
            gender = prefs.getInt("gendr", 2);
        }

        return gender != 2;
    }

    /**
     * One-shot flag: the first call returns true and stores false, so later calls return false
     * until the preferences are cleared.
     */
    public static boolean consumeTranslationReportFlag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        boolean old = prefs.getBoolean("trsRpt", true);
        if (old) {
            prefs.edit().putBoolean("trsRpt", false).apply();
        }

        return old;
    }

    /**
     * Same one-shot pattern, keyed on "trsHint".
     */
    public static boolean consumeTranslationHint(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        boolean old = prefs.getBoolean("trsHint", true);
        if (old) {
            prefs.edit().putBoolean("trsHint", false).apply();
        }

        return old;
    }

    /**
     * Same one-shot pattern, keyed on "sGs".
     */
    public static boolean consumeSettingGuide(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        boolean old = prefs.getBoolean("sGs", true);
        if (old) {
            prefs.edit().putBoolean("sGs", false).apply();
        }

        return old;
    }

    /**
     * A null or empty id gives false. Otherwise the key joins "TlsN", the language code and the
     * id, so the flag is kept per language and defaults to true; for example, "en" and "42" read
     * "TlsNen42".
     */
    public static boolean isTlsEnabled(Context c, String id) {
        if (id == null || id.length() == 0) {
            return false;
        }

        SharedPreferences prefs = c.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        return prefs.getBoolean("TlsN" + app.filters.AppUtils.getLanguageCode() + id, true);
    }

    /**
     * Saves newTime only when it is strictly later than "lZu" (default 0) and reports whether it
     * did. With 100 saved, 100 returns false, while 150 returns true and saves 150.
     */
    public static boolean updateLastSeenTime(Context context, long newTime) {
        SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        long lastSeenTime = prefs.getLong("lZu", 0);
        if (lastSeenTime < newTime) {
            prefs.edit().putLong("lZu", newTime).apply();
            return true;
        }

        return false;
    }

    /**
     * Updates the cached gender first, so getGender and hasGender see the new value before apply
     * reaches disk.
     */
    public static void setGender(Context context, int newGender) {
        if (prefs == null) {
            AppPreferences.initPreferences(context);
        }
        gender = newGender;
        prefs.edit().putInt("gendr", gender).apply();
    }

    public static void saveMatchExtra(Context context, VideoEffect effect, String buddy) {
        try {
            // Loading first puts the stored effects into jsonCache, so the new effect is merged
            // with them rather than replacing them.
            if (!jsonCache.containsKey(buddy)) {
                AppPreferences.getJsonCache(context, buddy);
            }

            SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
            // A null effect clears every type for this buddy, both in memory and in storage.
            if (effect == null) {
                jsonCache.put(buddy, new JSONObject());
                prefs.edit().remove(buddy + "_mEf").apply();
            } else {
                int effectType = effect.getType();
                String effectStr = effect.getKey();
                // A null, empty or "cancel" key removes that type's entry; otherwise the entry is
                // set. For example, type 3 with key "blur" gives {"3":"blur"}, and the whole
                // object is then saved.
                if (effectStr == null || effectStr.length() == 0 || effectStr.equals("cancel")) {
                    jsonCache.get(buddy).remove(String.valueOf(effectType));
                } else {
                    jsonCache.get(buddy).put(String.valueOf(effectType), effectStr);
                }

                prefs.edit().putString(buddy + "_mEf", jsonCache.get(buddy).toString()).apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
