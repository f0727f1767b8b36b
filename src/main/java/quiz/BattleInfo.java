package quiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.renlevik.plugin.moxi.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.battle.BuddyCache;
import app.common.RemoteConfig;
import app.core.BitmapCache;
import app.recycler.ui.UpdateListener;
import app.ui.CircularBitmapDrawable;

/**
 * A quiz player as the battle knows it: id, name, gender, avatar key, country and level. The
 * "ut" flags mark a banned account (bit 4), as for chat buddies.
 */
public final class BattleInfo {
    public final String hiNo;
    public final int gender;
    /**
     * The id the call is made with; the player's own id unless the host names another.
     */
    public String opponentId;
    public String img = "";
    public long nn;
    public long pt;
    public String description = "";
    public int level = -1;
    public int stars = -1;
    private final String name;
    private String status = "";
    private String country = "";
    private long lastSeen;
    private long updateTime;
    private long duration;

    public BattleInfo(String hiNo, String name, int gender) {
        this.hiNo = hiNo;
        this.name = name;
        this.gender = gender;
        // opponentId starts as the player's own id until the host names another.
        this.opponentId = hiNo;
    }

    public static BattleInfo fromJson(JSONObject json) throws JSONException {
        BattleInfo info = new BattleInfo(json.getString("h"), json.getString("n"), json.getInt("g"));
        info.img = json.optString("img", "");
        // A missing "ls" counts as seen now. isChatUnavailable is then true only when "ls" is
        // given as 0 or setLastSeen(0) is called.
        info.lastSeen = json.has("ls") ? json.getLong("ls") : System.currentTimeMillis();
        info.updateTime = json.optLong("ut");
        info.nn = json.optLong("nn");
        // pt is read from the key "p", not "pt".
        info.pt = json.optLong("p");
        info.country = json.optString("c", "");
        info.status = json.optString("s", "");
        info.description = json.optString("d", "");
        // level and stars stay -1 when the key is absent.
        info.level = json.optInt("lv", -1);
        info.stars = json.optInt("star", -1);
        return info;
    }

    /**
     * Shows the avatar stored under key: from memory, else from the cache directory, else the
     * placeholder (unless placeholder is -1) while it is fetched; listener hears when it arrives.
     */
    public static void loadImage(Context ctx, ImageView iv, String key, int placeholder, UpdateListener listener, boolean round) {
        if (key == null || key.length() == 0) {
            // The placeholder value only decides whether to draw: anything but -1 does. round
            // alone picks the drawable.
            if (placeholder != -1) iv.setImageResource(round ? R.drawable.avatar_unknown_default : R.drawable.avatar_unknown_default_large);
            return;
        }
        // Memory is checked first. A bitmap decoded from the file is put into memory so the next
        // call skips the disk.
        Bitmap bitmap = BitmapCache.get(key);
        if (bitmap == null) {
            File file = new File(RemoteConfig.cacheDir, key);
            // An undecodable file leaves bitmap null, which falls through to the placeholder and a
            // fetch.
            if (file.exists()) bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) BitmapCache.put(key, bitmap);
        }
        if (bitmap != null) {
            if (round) iv.setImageDrawable(new CircularBitmapDrawable(bitmap));
            else iv.setImageBitmap(bitmap);
            return;
        }
        if (placeholder != -1) iv.setImageResource(round ? R.drawable.avatar_unknown_default : R.drawable.avatar_unknown_default_large);
        // The fetch happens only on a miss. listener may be null, as bindAvatar passes.
        BuddyCache.fetchBuddy(ctx, key, listener);
    }

    public static void loadImage(Context ctx, ImageView iv, String key, int placeholder, UpdateListener listener) {
        loadImage(ctx, iv, key, placeholder, listener, true);
    }

    /**
     * Always loads round.
     */
    public static void loadAvatar(Activity act, ImageView iv, String key, int placeholder, UpdateListener listener) {
        loadImage(act, iv, key, placeholder, listener, true);
    }

    /**
     * Shows the avatar once it is cached (after a load reported it).
     */
    public final void bindAvatar(Activity act, ImageView iv) {
        // gender goes in as the placeholder, so a placeholder is drawn unless gender is -1.
        loadImage(act, iv, img, gender, null, true);
    }

    public final String getName() {
        return name;
    }

    public final String getDisplayName(Context c) {
        return isBanned() ? c.getString(R.string.account_banned) : name;
    }

    public final boolean isBanned() {
        // Tests bit value 4. Example: ut 6 is banned, ut 3 is not.
        return (updateTime & 4) != 0;
    }

    /**
     * A player never seen (a removed account) can't be chatted with.
     */
    public final boolean isChatUnavailable() {
        // Only an explicit 0 for "ls", or setLastSeen(0), makes this true.
        return lastSeen == 0;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getCountry() {
        return country;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final long getLastSeen() {
        return lastSeen;
    }

    public final void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public final long getUpdateTime() {
        return updateTime;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }
}
