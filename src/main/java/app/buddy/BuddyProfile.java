/*
 * Wraps a Buddy parsed from profile JSON with extra profile fields, and records the buddy in
 * ChatCache.buddyCache as a side effect of parsing. fromJson returns null on any error, including
 * a missing required Buddy key, and in that case the buddy is not cached.
 */
package app.buddy;

import com.renlevik.plugin.moxi.R;

import org.json.JSONObject;

import ui.ChatCache;

public final class BuddyProfile {
   private static int[] hobbyLabels;
   private final Buddy buddy;
   public long lastActivity;
   public boolean online;
   private int relation;
   public String hobby;
   public int timeZone;
   private int boostLevel;

   private BuddyProfile(Buddy buddy) {
      this.buddy = buddy;
   }

   /**
    * Each extra key overwrites its field only when present, so absent keys leave 0, false or null.
    */
   public static BuddyProfile fromJson(JSONObject json) {
      try {
         Buddy buddy = Buddy.fromJson(json);
         json.toString();
         BuddyProfile profile = new BuddyProfile(buddy);
         if(json.has("zc")) {
            profile.lastActivity = json.getLong("zc");
         }

         if(json.has("z")) {
            // Only the value 1 counts as online.
            profile.online = json.getInt("z") == 1;
         }

         if(json.has("st")) {
            profile.relation = json.getInt("st");
         }

         if(json.has("hob")) {
            profile.hobby = json.getString("hob");
         }

         if(json.has("tz")) {
            profile.timeZone = json.getInt("tz");
         }

         if(json.has("bst")) {
            profile.boostLevel = json.getInt("bst");
         }

         // Caching happens only after every key has been parsed without error.
         ChatCache.buddyCache.put(buddy.buddyId, buddy);
         return profile;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Builds the 57 hobby string ids once and keeps them in a static field. Index i holds hobby
    * number i + 1, so index 0 is hobby_001.
    */
   public static int[] getHobbyLabels() {
      int[] labels = hobbyLabels;
      if(labels != null) {
         return labels;
      } else {
         int[] created = new int[]{R.string.hobby_001, R.string.hobby_002, R.string.hobby_003, R.string.hobby_004, R.string.hobby_005, R.string.hobby_006, R.string.hobby_007, R.string.hobby_008, R.string.hobby_009, R.string.hobby_010, R.string.hobby_011, R.string.hobby_012, R.string.hobby_013, R.string.hobby_014, R.string.hobby_015, R.string.hobby_016, R.string.hobby_017, R.string.hobby_018, R.string.hobby_019, R.string.hobby_020, R.string.hobby_021, R.string.hobby_022, R.string.hobby_023, R.string.hobby_024, R.string.hobby_025, R.string.hobby_026, R.string.hobby_027, R.string.hobby_028, R.string.hobby_029, R.string.hobby_030, R.string.hobby_031, R.string.hobby_032, R.string.hobby_033, R.string.hobby_034, R.string.hobby_035, R.string.hobby_036, R.string.hobby_037, R.string.hobby_038, R.string.hobby_039, R.string.hobby_040, R.string.hobby_041, R.string.hobby_042, R.string.hobby_043, R.string.hobby_044, R.string.hobby_045, R.string.hobby_046, R.string.hobby_047, R.string.hobby_048, R.string.hobby_049, R.string.hobby_050, R.string.hobby_051, R.string.hobby_052, R.string.hobby_053, R.string.hobby_054, R.string.hobby_055, R.string.hobby_056, R.string.hobby_057};
         labels = created;
         hobbyLabels = created;
         return labels;
      }
   }

   public final Buddy getBuddy() {
      return this.buddy;
   }

   /**
    * A boost level of 2 or more counts as boosted; 0 and 1 do not.
    */
   public final boolean isBoosted() {
      boolean boosted;
      if(this.boostLevel > 1) {
         boosted = true;
      } else {
         boosted = false;
      }

      return boosted;
   }

   /**
    * Relation status 1 or 3 counts as connected; any other value, including the default 0, does
    * not.
    */
   public final boolean isConnected() {
      int status = this.relation;
      boolean connected;
      if(status != 1 && status != 3) {
         connected = false;
      } else {
         connected = true;
      }

      return connected;
   }
}
