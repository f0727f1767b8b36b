/*
 * Holds one chat contact parsed from a JSON object, and renders its avatar and name into views.
 * fromJson builds the object from short keys. loadAvatar and showAvatar look for a bitmap first
 * through ChatCache, then as a file under RemoteConfig.cacheDir, and otherwise show a default
 * drawable; loadAvatar also asks GiftCache to fetch a missing icon. Bits of updateTime carry the
 * privilege level and the banned flag, and lastSeen decides whether the name is masked or
 * replaced. getDisplayLabel may fill the shared BitmapCache.pendingKeys set from preferences
 * before getMaskedName reads that set.
 */
package app.buddy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.renlevik.plugin.moxi.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.RemoteConfig;
import app.core.BitmapCache;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import app.ui.CircularBitmapDrawable;
import app.ui.CrossfadeDrawable;

import ui.ChatCache;
import ui.GiftCache;

public final class Buddy {
   /**
    * Identity of the contact: equals and hashCode use only this value, and showAvatar uses it as
    * the bitmap cache key.
    */
   public final String buddyId;
   public long notifications;
   public long presence;
   /**
    * Zero means never seen; getMaskedName treats any value not above zero as a removed account.
    */
   private long lastSeen;
   private String displayName;
   public final int gender;
   public String imageUrl;
   /**
    * Flag word: the low two bits give the privilege level (0 to 3), and the bit of value 4 marks a
    * banned account; for example 6 gives level 2 and banned.
    */
   private long updateTime;
   private String statusText;
   private String language;

   public Buddy(String buddyId, String displayName, int gender) {
      this.lastSeen = 0L;
      this.imageUrl = "";
      this.language = "";
      this.buddyId = buddyId;
      this.displayName = displayName;
      this.gender = gender;
      this.statusText = "";
   }

   /**
    * Keys h, n and g are required, and a missing one throws JSONException to the caller; the other
    * keys are optional and default to empty or zero.
    */
   public static Buddy fromJson(JSONObject json) throws JSONException {
      Buddy buddy = new Buddy(json.getString("h"), json.getString("n"), json.getInt("g"));

      // A failure while reading the optional keys is logged, and the partly filled buddy is still
      // returned.
      try {
         buddy.imageUrl = json.optString("img", "");
         if(json.has("ls")) {
            // lastSeen starts at 0, so this sets it to the sent value; a sent 0 marks the buddy as
            // never seen.
            buddy.lastSeen += json.getLong("ls");
         } else {
            // Without the key the buddy counts as seen now, so its name is masked rather than
            // shown as removed.
            buddy.lastSeen = System.currentTimeMillis();
         }

         buddy.updateTime = json.optLong("ut");
         json.optInt("v");

         buddy.presence = (long)json.optInt("p");
         json.optLong("j");
         buddy.notifications = json.optLong("nn");
         buddy.statusText = json.optString("c", "");
         buddy.language = json.optString("lan", "");
         json.optString("hob", "");
      } catch (Exception e) {
         Log.e("Bdy", "ERROR in createFromJSON in Buddy!!!", e);
      }

      return buddy;
   }

   /**
    * Looks for the icon in three places, in order: the bitmap from ChatCache.loadBitmap, then a
    * file named iconName in the cache directory, then a fetch through giftCache that is handed
    * listener. placeholder only matters as -1 or not: any other value shows a default image chosen
    * by circular, and the value itself is never used. A null or empty iconName only shows that
    * default.
    */
   public static void loadAvatar(Activity activity, GiftCache giftCache, ImageView view, String iconName, int placeholder, UpdateListener listener, boolean circular) {
      if(iconName != null && iconName.length() != 0) {
         Bitmap cached = ChatCache.loadBitmap(iconName);
         if(cached == null) {
            File file = new File(RemoteConfig.cacheDir, iconName);
            if(!file.exists()) {
               if(placeholder != -1) {
                  int resId;
                  if(circular) {
                     resId = R.drawable.avatar_unknown_default;
                  } else {
                     resId = R.drawable.avatar_unknown_default_large;
                  }

                  view.setImageResource(resId);
               }

               // The fetch is started whether or not a placeholder was set.
               giftCache.fetchUserIcon(activity, iconName, listener);
            } else {
               ByteArrayOutputStream buffer = new ByteArrayOutputStream();
               try {
                  BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
                  Bitmap decoded = BitmapFactory.decodeStream(input);
                  try {
                     input.close();
                  } catch (Exception e) {
                  }

                  // A file that fails to decode leaves the view as it was and is not cached, and
                  // any exception while reading is swallowed.
                  if(decoded != null) {
                     BitmapCache.put(iconName, decoded);
                     if(circular) {
                        view.setImageDrawable(new CircularBitmapDrawable(decoded));
                     } else {
                        view.setImageBitmap(decoded);
                     }
                  }
               } catch (Exception e) {
               } finally {
                  try {
                     buffer.close();
                  } catch (Exception e) {
                  }
               }
            }
         } else if(circular) {
            view.setImageDrawable(new CircularBitmapDrawable(cached));
         } else {
            view.setImageBitmap(cached);
         }
      } else if(placeholder != -1) {
         int resId;
         if(circular) {
            resId = R.drawable.avatar_unknown_default;
         } else {
            resId = R.drawable.avatar_unknown_default_large;
         }

         view.setImageResource(resId);
      }

   }

   /**
    * Shows this buddy's avatar, always in circular form. It returns false only when imageUrl is
    * set but neither cache file exists; an empty imageUrl shows the default image and still
    * returns true.
    */
   public final boolean showAvatar(Context context, ImageView view) {
      Bitmap bitmap = ChatCache.loadBitmap(this.buddyId);
      if(bitmap != null) {
         view.getContext();
         view.setImageDrawable(new CircularBitmapDrawable(bitmap));
      } else {
         String url = this.imageUrl;
         if(url != null && url.length() > 0) {
            String cacheDir = RemoteConfig.cacheDir;
            String fileName = this.imageUrl;
            File file = new File(cacheDir, fileName);
            // The file is first looked for under the raw imageUrl, then under the MD5 of the URL
            // after replaceIconHost rewrites its host to a fixed prefix.
            if(!file.exists()) {
               String fallbackDir = RemoteConfig.cacheDir;
               String hashedName = AppUtils.md5(util.AppUtils.replaceIconHost(this.imageUrl, "https://cdn.example/filters:quality(50)/a/"));
               file = new File(fallbackDir, hashedName);
            }

            if(!file.exists()) {
               view.setImageResource(R.drawable.avatar_unknown_default);
               return false;
            }

            try {
               BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
               bitmap = BitmapFactory.decodeStream(input);
               try {
                  input.close();
               } catch (Exception e) {
               }

               // The decoded bitmap is stored under buddyId, not under the URL.
               BitmapCache.put(this.buddyId, bitmap);
               // Crossfades from a fully transparent layer to the circular avatar over 100 ms.
               Drawable[] layers = new Drawable[]{new ColorDrawable(0), new CircularBitmapDrawable(bitmap)};
               TransitionDrawable transition = new CrossfadeDrawable(layers);
               view.setImageDrawable(transition);
               transition.startTransition(100);
            } catch (Exception e) {
            }
         } else {
            view.setImageResource(R.drawable.avatar_unknown_default);
         }
      }

      return true;
   }

   public final int getPrivilegeLevel() {
      // The cast keeps the low 32 bits, and masking with 3 leaves the privilege level 0 to 3.
      return (int)this.updateTime & 3;
   }

   public final long getLastSeen() {
      return this.lastSeen;
   }

   public final String getDisplayName() {
      return this.displayName;
   }

   /**
    * Returns the name unchanged for buddies listed in BitmapCache.pendingKeys. Otherwise the last
    * two characters become stars: "Alice" gives "Ali**" and "Al" gives "A*", while one-character
    * and empty names stay as they are. A lastSeen of zero or less gives a fixed removed-account
    * text instead.
    */
   public final String getMaskedName() {
      if(this.lastSeen > 0L) {
         if(BitmapCache.pendingKeys.contains(this.buddyId)) {
            return this.displayName;
         } else {
            int length = this.displayName.length();
            if(length == 0) {
               return this.displayName;
            }

            if(length > 2) {
               return this.displayName.substring(0, length - 2) + "**";
            }

            if(length == 2) {
               return this.displayName.substring(0, 1) + "*";
            }

            return this.displayName;
         }
      } else {
         return "ACCOUNT REMOVED";
      }
   }

   public final boolean hasPrivilege() {
      return ((int)this.updateTime & 3) != 0;
   }

   /**
    * Two buddies are equal when their ids match, whatever their other fields hold.
    */
   @Override
   public final boolean equals(Object other) {
      return this.buddyId.equals(((Buddy)other).buddyId);
   }

   /**
    * Picks a label in this order: the message-center string for id 10003, then the banned string
    * when the bit of value 4 in updateTime is set, and otherwise the masked name.
    */
   public final String getDisplayLabel(Context context) {
      String label;
      if(this.buddyId.equals("10003")) {
         label = context.getString(R.string.message_center);
      } else if(((int)this.updateTime & 4) != 0) {
         label = context.getString(R.string.account_banned);
      } else {
         // When not connected and the set is still empty, the unmask list is restored from the
         // JSON array stored under haveME in the rxs preferences, so getMaskedName below can show
         // those buddies' full names. A parse error is printed, and masking goes on with whatever
         // ids were already added.
         if(!ChatCache.isConnected()) {
            try {
               if(BitmapCache.pendingKeys.size() == 0) {
                  SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
                  String stored = prefs.getString("haveME", null);
                  if(stored != null) {
                     JSONArray keys = new JSONArray(stored);
                     int count = keys.length();

                     for(int i = 0; i < count; ++i) {
                        BitmapCache.pendingKeys.add(keys.getString(i));
                     }
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         label = this.getMaskedName();
      }

      return label;
   }

   @Override
   public final int hashCode() {
      return this.buddyId.hashCode();
   }

   public final String getStatusText() {
      return this.statusText;
   }

   public final String getLanguage() {
      return this.language;
   }

   public final boolean isNeverSeen() {
      boolean neverSeen;
      if(this.lastSeen == 0L) {
         neverSeen = true;
      } else {
         neverSeen = false;
      }

      return neverSeen;
   }

   public final boolean isBanned() {
      return ((int)this.updateTime & 4) != 0;
   }

   public final long getUpdateTime() {
      return this.updateTime;
   }

   public final void setStatusText(String statusText) {
      this.statusText = statusText;
   }

   public final void setLanguage(String language) {
      this.language = language;
   }

   public final void setLastSeen(long lastSeen) {
      this.lastSeen = lastSeen;
   }

   public final void setUpdateTime(long updateTime) {
      this.updateTime = updateTime;
   }
}
