/*
 * Adds profile-only fields, read from the same JSON object, to a Buddy. fromJson first parses the
 * Buddy and then reads each profile key only when it is present, so absent keys keep Java
 * defaults. It also registers the buddy in TrackingInstant.bitmapCache under its handle.
 * getHobbyResIds supplies a fixed table of hobby string resource ids.
 */
package app.model;

import com.renlevik.plugin.moxi.R;

import live.aha.chat.TrackingInstant;

import org.json.JSONObject;

public final class BuddyProfile
{
    /**
     * Built on the first call to getHobbyResIds and reused afterwards.
     */
    private static int[] hobbyResIds = null;
    private final Buddy buddy;
    public boolean verified;
    public int timeZone;
    public String hobby;
    public long changeTime;
    private int status;
    private int badgeStatus;

    private BuddyProfile(Buddy paramBuddy)
    {
        buddy = paramBuddy;
    }

    /**
     * Returns null instead of throwing when any step fails, including a missing required Buddy key
     * or a present key of the wrong type, so callers must check the result.
     */
    public static BuddyProfile fromJson(JSONObject json)
    {
        try
        {
            Buddy localBuddy = Buddy.fromJson(json);
            json.toString();
            BuddyProfile profile = new BuddyProfile(localBuddy);

            if (json.has("zc"))
            {
                profile.changeTime = json.getLong("zc");
            }

            if (json.has("z"))
            {
                // Only the exact value 1 counts as verified.
                profile.verified = (json.getInt("z") == 1);
            }

            if (json.has("st"))
            {
                profile.status = json.getInt("st");
            }

            if (json.has("hob"))
            {
                profile.hobby = json.getString("hob");
            }

            if (json.has("tz"))
            {
                profile.timeZone = json.getInt("tz");
            }

            if (json.has("bst"))
            {
                profile.badgeStatus = json.getInt("bst");
            }

            TrackingInstant.bitmapCache.put(localBuddy.handle, localBuddy);

            return profile;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Index i holds hobby_(i+1): index 0 is hobby_001 and index 56 is hobby_057. The same array is
     * returned each time, so a caller's writes are seen by later callers.
     */
    public static int[] getHobbyResIds()
    {
        if (hobbyResIds != null)
        {
            return hobbyResIds;
        } else
        {
            int[] array = new int[]
                    {
                            R.string.hobby_001, R.string.hobby_002, R.string.hobby_003, R.string.hobby_004, R.string.hobby_005, R.string.hobby_006,
                            R.string.hobby_007, R.string.hobby_008, R.string.hobby_009, R.string.hobby_010, R.string.hobby_011, R.string.hobby_012,
                            R.string.hobby_013, R.string.hobby_014, R.string.hobby_015, R.string.hobby_016, R.string.hobby_017, R.string.hobby_018,
                            R.string.hobby_019, R.string.hobby_020, R.string.hobby_021, R.string.hobby_022, R.string.hobby_023, R.string.hobby_024,
                            R.string.hobby_025, R.string.hobby_026, R.string.hobby_027, R.string.hobby_028, R.string.hobby_029, R.string.hobby_030,
                            R.string.hobby_031, R.string.hobby_032, R.string.hobby_033, R.string.hobby_034, R.string.hobby_035, R.string.hobby_036,
                            R.string.hobby_037, R.string.hobby_038, R.string.hobby_039, R.string.hobby_040, R.string.hobby_041, R.string.hobby_042,
                            R.string.hobby_043, R.string.hobby_044, R.string.hobby_045, R.string.hobby_046, R.string.hobby_047, R.string.hobby_048,
                            R.string.hobby_049, R.string.hobby_050, R.string.hobby_051, R.string.hobby_052, R.string.hobby_053, R.string.hobby_054,
                            R.string.hobby_055, R.string.hobby_056, R.string.hobby_057
                    };
            hobbyResIds = array;
            return array;
        }
    }

    public final Buddy getBuddy()
    {
        return buddy;
    }

    public final boolean hasHighBadge()
    {
        // True for a badge status of 2 or more; an absent bst leaves 0.
        return badgeStatus > 1;
    }

    /**
     * Status values 1 and 3 count as active. Any other value, including the default 0 when st is
     * absent, does not.
     */
    public final boolean isActive()
    {
        return (status == 1) || (status == 3);
    }
}
