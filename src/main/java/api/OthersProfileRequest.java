/*
 * Loads another user's profile from the profile/gp endpoint and spreads the result through local
 * state. On a 0 result the response is parsed into a CallEventListener. When a session exists, the
 * have-me flag for that user is synced. The buddy is then cached by hiNo and refreshed through the
 * content resolver before the parsed object goes to the listener. updateHaveMe keeps the in-memory
 * BitmapCache.pendingKeys set and its JSON copy in shared preferences in step.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;

import app.battle.BuddyCache;
import app.battle.BuddySync;
import app.core.BitmapCache;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import app.request.JsonRequest;
import app.request.ServerConfig;
import org.json.JSONArray;
import quiz.CallEventListener;

public final class OthersProfileRequest extends JsonRequest {
    @Override
    protected final String getUrl() {
        return "https://api.service.example/profile/gp";
    }

    private OthersProfileRequest(Context context, String userId) {
        // This request passes true as its first constructor flag, unlike the other requests shown.
        super(true, true);
        StringBuilder sb = new StringBuilder("d");
        sb.append("=");
        sb.append(userId);
        sb.append("&");
        AppUtils.appendCommonParams(context, sb);
        // The user id and the common params are encoded together into the ed parameter.
        RequestParams.put("ed", ServerConfig.encodeRequest(sb.toString()));
    }

    public static void execute(Context context, String userId, UpdateListener updateListener) {
        try {
            OthersProfileRequest othersProfileRequest = new OthersProfileRequest(context, userId);
            int perform = othersProfileRequest.execute();
            if (perform == 0) {
                CallEventListener callEventListener = null;
                try {
                    callEventListener = CallEventListener.parse(othersProfileRequest.response);
                } catch (Exception e) {
                    util.AppUtils.logErrorMessage("IRequest", "ERROR in getOthersProfile!!", e);
                }
                // The have-me flag is written only when a session exists; without one, the pending
                // key set is left unchanged.
                if (BuddyCache.hasSession()) {
                    updateHaveMe(context, callEventListener.isHaveMe(), userId);
                }
                // The buddy is stored in the in-memory cache first and then written through the
                // content resolver, so both hold the same object.
                BuddyCache.buddies.put(callEventListener.getBuddy().hiNo, callEventListener.getBuddy());
                BuddySync.refreshBuddy(context.getContentResolver(), callEventListener.getBuddy());
                updateListener.onUpdate(perform, callEventListener);
                return;
            }
            // A non-zero result gives the listener null data and leaves the caches untouched.
            updateListener.onUpdate(perform, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The set is rewritten to preferences only when add or remove reports a change. Adding an id
     * that is already there, or removing one that is absent, writes nothing.
     */
    public static void updateHaveMe(Context context, boolean haveMe, String userId) {
        if (haveMe) {
            if (BitmapCache.pendingKeys.add(userId)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
                JSONArray jSONArray = new JSONArray();
                // The whole current set is serialized each time, so the haveME string always
                // mirrors the full set rather than just the changed id.
                for (String id : BitmapCache.pendingKeys) {
                    jSONArray.put(id);
                }
                sharedPreferences.edit().putString("haveME", jSONArray.toString()).apply();
            }
        } else if (BitmapCache.pendingKeys.remove(userId)) {
            // The removal branch writes the same preferences file and key as the add branch, so
            // either path leaves the same stored format.
            SharedPreferences sharedPreferences = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
            JSONArray jSONArray = new JSONArray();
            for (String id : BitmapCache.pendingKeys) {
                jSONArray.put(id);
            }
            sharedPreferences.edit().putString("haveME", jSONArray.toString()).apply();
        }
    }
}
