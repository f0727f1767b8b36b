package quiz;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile of another player as a server sends it (the "u" of a match, or /profile/gp): the
 * player, and how the two relate.
 */
public final class CallEventListener {
    private final BattleInfo buddy;
    public String categories;
    public long matchInfo;
    public boolean matchExtra;
    public int level = -1;
    public int timezoneOffset;
    private int status;
    private boolean blocked;

    private CallEventListener(BattleInfo buddy) {
        this.buddy = buddy;
    }

    public static CallEventListener fromJson(JSONObject json) throws JSONException {
        // The player fields come from this same object, so a missing "h", "n" or "g" throws
        // JSONException.
        CallEventListener ev = new CallEventListener(BattleInfo.fromJson(json));
        ev.matchInfo = json.optLong("zc");
        // Only the value 1 counts. A missing key reads as 0, so false.
        ev.matchExtra = json.optInt("z") == 1;
        ev.status = json.optInt("st");
        ev.categories = json.optString("hob", "");
        ev.timezoneOffset = json.optInt("tz");
        ev.level = json.optInt("lv", -1);
        // Only 1 means blocked. A missing key reads as 0.
        ev.blocked = json.optInt("bk") == 1;
        return ev;
    }

    /**
     * The profile in a /profile/gp response ("d").
     */
    public static CallEventListener parse(JSONObject response) throws JSONException {
        // A response without "d" throws JSONException.
        return fromJson(response.getJSONObject("d"));
    }

    public final BattleInfo getBuddy() {
        return buddy;
    }

    /**
     * The other player has this one among their contacts.
     */
    public final boolean isHaveMe() {
        // Only status 1 or 3 is true. A missing "st" reads as 0, so false.
        return status == 1 || status == 3;
    }

    public final boolean isBlocked() {
        return blocked;
    }
}
