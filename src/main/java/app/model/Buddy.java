/*
 * Holds one contact parsed from a compact JSON object and renders its avatar and its name.
 * fromJson fills the fields. loadAvatar and loadAvatarInto look for a bitmap in memory through
 * TrackingInstant, then in a file under RemoteConfig.cacheDir, and otherwise show a placeholder;
 * loadAvatar also schedules a remote load. Names go through getNickname, which prefers a locally
 * stored nickname, and then getDisplayName, which substitutes a banned label or a masked name. The
 * bits of statusFlags drive isBanned, getStatusLevel and hasSpecialStatus, and every instance
 * shares the static nameCache.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.renlevik.plugin.moxi.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import live.aha.chat.TrackingInstant;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.RemoteConfig;

import app.call.BuddyStore;

import app.core.BitmapCache;

import util.AppUtils;

import app.recycler.ui.UpdateListener;

import app.ui.CircularBitmapDrawable;
import app.ui.CrossfadeDrawable;

import app.theme.ViewHelper;

public final class Buddy
{
    public static final int NONE = 0x0;
    public final String handle;
    public final int gender;
    /**
     * Nicknames read from the default shared preferences, keyed by handle and shared by all
     * instances. An empty string is stored too, so a handle with no nickname reaches the
     * preferences only once.
     */
    private static final HashMap<String, String> nameCache = new HashMap<String, String>();
    /**
     * loadAvatarInto uses this as a cache file name and as the source of a fallback hashed file
     * name; an empty value means there is no image.
     */
    public String imageUrl = "";
    public long newCount;
    public long points;
    /**
     * Bit field: the low two bits are a level read by getStatusLevel and hasSpecialStatus, and the
     * bit with value 4 marks a ban read by isBanned and getDisplayName.
     */
    private long statusFlags;
    /**
     * Zero means never seen (isNeverSeen). Any value not above zero makes getMaskedName report the
     * account as removed.
     */
    private long lastSeen = 0L;
    private String name;
    private String comment;
    private String language = "";

    /**
     * lastSeen stays zero here, so a buddy built by this constructor rather than by fromJson reads
     * as removed in getMaskedName until setLastSeen is called.
     */
    public Buddy(String handle, String name, int gender)
    {
        this.handle = handle;
        this.name = name;
        this.gender = gender;
        comment = "";
    }

    /**
     * Keys h, n and g are required, and a missing one throws JSONException to the caller. The
     * other keys are read inside a try block, so a failure there is logged and the partly filled
     * buddy is still returned.
     */
    public static Buddy fromJson(JSONObject json) throws JSONException
    {
        Buddy buddy = new Buddy(json.getString("h"), json.getString("n"), json.getInt("g"));

        try
        {
            buddy.imageUrl = json.optString("img", "");

            // A missing ls is treated as seen now, which keeps getMaskedName from reporting a
            // removed account.
            if (json.has("ls"))
            {
                buddy.lastSeen = (0L + json.getLong("ls"));
            } else
            {
                buddy.lastSeen = System.currentTimeMillis();
            }

            buddy.statusFlags = json.optLong("ut");

            json.optInt("v");

            // optInt gives 0 when p is absent or not a number.
            buddy.points = json.optInt("p");

            json.optLong("j");

            buddy.newCount = json.optLong("nn");

            buddy.comment = json.optString("c", "");

            buddy.language = json.optString("lan", "");

            json.optString("hob", "");

            json.optInt("lv", -1);

            json.optInt("star", -1);

        } catch (Exception e)
        {
            AppUtils.logErrorMessage("Bdy", "ERROR in createFromJSON in Buddy!!!", e);
        }

        return buddy;
    }

    /**
     * Tries three sources in order: the in-memory bitmap for handle, a file named after handle in
     * the cache directory, then a scheduled load that is given handler. isRound picks a circular
     * drawable and the small placeholder; otherwise the plain bitmap and the large placeholder are
     * used. For emptyBackgroundId only one thing matters: -1 suppresses the placeholder.
     */
    public static void loadAvatar(final Activity act, ImageView img, final String handle, int emptyBackgroundId, UpdateListener handler, boolean isRound)
    {
        if (handle == null || (handle != null && handle.length() == 0))
        {
            if (emptyBackgroundId != -1)
            {
                Drawable placeholder;
                int resId;
                if (isRound)
                {
                    resId = R.drawable.avatar_unknown_default;
                } else
                {
                    resId = R.drawable.avatar_unknown_default_large;
                }
                if (isRound)
                {
                    BuddyStore.verifyAppContextB(act);
                } else
                {
                    BuddyStore.verifyAppContextA(act);
                }
                placeholder = ViewHelper.resolveDrawable(act, resId);
                img.setImageDrawable(placeholder);
            }
        } else
        {
            Bitmap cachedBitmap = TrackingInstant.loadBitmap(handle);
            if (cachedBitmap == null)
            {
                // The cache file name is the handle itself, unlike loadAvatarInto, which names
                // files after imageUrl or its hash.
                File cacheFile = new File(RemoteConfig.cacheDir, handle);
                if (cacheFile.exists())
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    try
                    {
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(cacheFile));
                        cachedBitmap = BitmapFactory.decodeStream(bufferedInputStream);

                        try
                        {
                            bufferedInputStream.close();
                        } catch (Exception ignore)
                        {
                        }

                        // If the file fails to decode, the view is left as it was and no load is
                        // scheduled.
                        if (cachedBitmap != null)
                        {
                            // Keyed by handle, the same key as the memory lookup above.
                            BitmapCache.put(handle, cachedBitmap);

                            if (isRound)
                            {
                                CircularBitmapDrawable drawable = new CircularBitmapDrawable(cachedBitmap);
                                img.setImageDrawable(drawable);
                            } else
                            {
                                img.setImageBitmap(cachedBitmap);
                            }
                        }
                    } catch (Exception ignored)
                    {
                    } finally
                    {
                        try
                        {
                            baos.close();
                        } catch (Exception ignored)
                        {
                        }
                    }
                } else
                {
                    if (emptyBackgroundId != -1)
                    {
                        Drawable placeholder;
                        int resId;
                        if (isRound)
                        {
                            resId = R.drawable.avatar_unknown_default;
                        } else
                        {
                            resId = R.drawable.avatar_unknown_default_large;
                        }
                        if (isRound)
                        {
                            BuddyStore.verifyAppContextB(act);
                        } else
                        {
                            BuddyStore.verifyAppContextA(act);
                        }
                        placeholder = ViewHelper.resolveDrawable(act, resId);
                        img.setImageDrawable(placeholder);
                    }

                    // The placeholder is set before the load is scheduled, and handler is passed
                    // on to that load.
                    TrackingInstant.scheduleLoad(act, handle, handler);
                }
            } else
            {
                if (isRound)
                {
                    CircularBitmapDrawable drawable = new CircularBitmapDrawable(cachedBitmap);
                    img.setImageDrawable(drawable);
                } else
                {
                    img.setImageBitmap(cachedBitmap);
                }
            }
        }
    }

    /**
     * Round form of loadAvatar: a circular drawable and the small placeholder.
     */
    public static void loadCircleAvatar(final Activity act, ImageView img, final String handle, int emptyBackgroundId, UpdateListener handler)
    {
        loadAvatar(act, img, handle, emptyBackgroundId, handler, true);
    }

    /**
     * The result is always circular. Looks in memory by handle, then for a cache file named after
     * imageUrl, then for one named after the MD5 of imageUrl after AppUtils.replaceIconHost gives
     * it a quality-filter prefix. Returns false only when imageUrl is set but neither file exists,
     * after showing the placeholder. An empty imageUrl also shows the placeholder but returns
     * true.
     */
    public final boolean loadAvatarInto(Context c, ImageView view)
    {
        Bitmap bm = TrackingInstant.loadBitmap(handle);

        if (bm != null)
        {
            view.getContext();
            view.setImageDrawable(new CircularBitmapDrawable(bm));
        } else
        {
            if (imageUrl != null && imageUrl.length() > 0)
            {
                File file = new File(RemoteConfig.cacheDir, imageUrl);
                if (!file.exists())
                {
                    String baseUrl = AppUtils.replaceIconHost(imageUrl, "https://images.example/filters:quality(50)/");
                    String latestUrl = app.filters.AppUtils.md5(baseUrl);
                    file = new File(RemoteConfig.cacheDir, latestUrl);
                }

                if (file.exists())
                {
                    try
                    {
                        FileInputStream is = new FileInputStream(file);
                        BufferedInputStream bis = new BufferedInputStream(is);
                        Bitmap bitmap = BitmapFactory.decodeStream(bis);

                        try
                        {
                            bis.close();
                        } catch (Exception ignore)
                        {
                        }

                        BitmapCache.put(handle, bitmap);
                        // The transparent first layer lets the avatar fade in over 100 ms instead
                        // of appearing at once.
                        Drawable[] layers = new Drawable[]{new ColorDrawable(0x0), new CircularBitmapDrawable(bitmap)};
                        TransitionDrawable td = new CrossfadeDrawable(layers);
                        view.setImageDrawable(td);
                        td.startTransition(100);
                    } catch (Exception ignored)
                    {
                    }
                } else
                {
                    BuddyStore.verifyAppContextB(c);
                    Drawable placeholder = ViewHelper.resolveDrawable(c, R.drawable.avatar_unknown_default);
                    view.setImageDrawable(placeholder);
                    return false;
                }
            } else
            {
                BuddyStore.verifyAppContextB(c);
                Drawable placeholder = ViewHelper.resolveDrawable(c, R.drawable.avatar_unknown_default);
                view.setImageDrawable(placeholder);
            }
        }

        return true;
    }

    public final String getComment()
    {
        return comment;
    }

    public final String getLanguage()
    {
        return language;
    }

    public final long getLastSeen()
    {
        return lastSeen;
    }

    public final String getName()
    {
        return name;
    }

    public final long getStatusFlags()
    {
        return statusFlags;
    }

    /**
     * A non-empty stored nickname wins. Otherwise this falls back to getDisplayName, so the banned
     * and masking rules apply only when there is no nickname. Errors while reading preferences are
     * swallowed, which leaves the empty string and leads to the fallback.
     */
    public final String getNickname(Context context)
    {
        String nickNameStr = "";
        try
        {
            if (nameCache.containsKey(handle))
            {
                nickNameStr = nameCache.get(handle);
            } else
            {
                nickNameStr = PreferenceManager.getDefaultSharedPreferences(context).getString(handle, "");
                nameCache.put(handle, nickNameStr);
            }
        } catch (Exception ignore)
        {
        }
        if (nickNameStr != null && nickNameStr.length() > 0)
        {
            return nickNameStr;
        } else
        {
            return getDisplayName(context);
        }
    }

    /**
     * Example: statusFlags 6 gives level 2 (6 & 3), isBanned true (6 & 4) and hasSpecialStatus
     * true. The cast keeps the low 32 bits, which covers these masks.
     */
    public final int getStatusLevel()
    {
        return ((int) statusFlags) & 3;
    }

    public final boolean isBanned()
    {
        return (((int) statusFlags) & 4) != 0;
    }

    /**
     * Identity is the handle alone, matching hashCode, so two buddies with the same handle but
     * different names are equal.
     */
    public final boolean equals(Object o)
    {
        Buddy b = (Buddy) o;
        return b.handle.equals(handle);
    }

    public final boolean hasSpecialStatus()
    {
        return (((int) statusFlags) & 3) != 0;
    }

    public final int hashCode()
    {
        return handle.hashCode();
    }

    public final boolean isNeverSeen()
    {
        return lastSeen == 0L;
    }

    /**
     * While the handle is in BitmapCache.pendingKeys, the full name is shown. Otherwise the last
     * two characters become stars: "Maria" becomes "Mar**" and "Al" becomes "A*". A one-character
     * or empty name is returned as is.
     */
    public final String getMaskedName()
    {
        if (lastSeen > 0)
        {
            if (BitmapCache.pendingKeys.contains(handle))
            {
                return name;
            }

            int i = name.length();

            if (i == 0)
            {
                return name;
            }
            if (i > 2)
            {
                return name.substring(0, i - 2) + "**";
            }
            if (i == 2)
            {
                return name.substring(0, 1) + "*";
            }

            return name;
        } else
        {
            return "ACCOUNT REMOVED";
        }
    }

    /**
     * A ban takes priority over masking, so a banned buddy shows the resource string whatever its
     * lastSeen is.
     */
    public final String getDisplayName(Context c)
    {
        String name;
        if (((int) statusFlags & 0x4) != 0)
        {
            name = c.getString(R.string.account_banned);
        } else
        {
            name = getMaskedName();
        }
        return name;
    }

    public final void setComment(String paramString)
    {
        comment = paramString;
    }

    public final void setLanguage(String paramString)
    {
        language = paramString;
    }

    public final void setLastSeen(long paramLong)
    {
        lastSeen = paramLong;
    }

    public final void setStatusFlags(long paramLong)
    {
        statusFlags = paramLong;
    }
}
