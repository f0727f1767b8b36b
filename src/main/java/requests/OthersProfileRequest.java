/*
 * Fetches another user's profile and keeps local state in step with it. fetchOthersProfile checks
 * the connection, then on the shared executor executes the request and parses a BuddyProfile when
 * the result is 0. It then records whether that user has the current user through updateHaveMe,
 * stores the buddy in ChatCache.buddyCache and refreshes its content-provider row. Only after that
 * does it call the listener. updateHaveMe mirrors the static BitmapCache.pendingKeys set into the
 * "rxs" preferences.
 */
package requests;

import android.content.Context;
import android.content.SharedPreferences;

import app.buddy.BuddyProfile;

import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

import app.core.BitmapCache;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import live.alohanow.BuddyDataHelper;
import ui.ChatCache;

import org.json.JSONArray;

public final class OthersProfileRequest extends JsonRequest {
    OthersProfileRequest(Context context, String target) {
        super(true, true);
        StringBuilder sb = new StringBuilder("d");
        sb.append("=");
        sb.append(target);
        sb.append("&");
        AppUtils.appendCommonParams(context, sb);
        // Only d and the common parameters are sent; no session key is added here.
        RequestParams.put("ed", ServerConfig.encodeRequest(sb.toString()));
    }

    public static void updateHaveMe(final Context context, boolean haveMe, String target) {
        if (haveMe) {
            // add returns false for a target already in the set, so the preferences are rewritten
            // only when the set changes. Each write stores the whole set as a JSON array, for
            // example ["a","b"] after adding b to {a}.
            if (BitmapCache.pendingKeys.add(target)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
                JSONArray jSONArray = new JSONArray();
                for (String id : BitmapCache.pendingKeys) {
                    jSONArray.put(id);
                }
                sharedPreferences.edit().putString("haveME", jSONArray.toString()).apply();
            }
        } else if (BitmapCache.pendingKeys.remove(target)) {
            SharedPreferences sharedPreferences2 = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
            JSONArray jSONArray2 = new JSONArray();
            for (String id : BitmapCache.pendingKeys) {
                jSONArray2.put(id);
            }
            sharedPreferences2.edit().putString("haveME", jSONArray2.toString()).apply();
        }
    }

    public static void fetchOthersProfile(final Context context, final String target, final UpdateListener updateListener) {
        // When not connected, nothing is queued; the listener is left to checkConnection.
        if (ConnectionState.checkConnection(context, updateListener)) {
            ChatCache.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        JsonRequest othersProfileRequest = new OthersProfileRequest(context, target);
                        int result = othersProfileRequest.execute();
                        if (result == 0) {
                            BuddyProfile buddyProfile = null;
                            try {
                                buddyProfile = BuddyProfile.fromJson(othersProfileRequest.response);
                            } catch (Exception e) {
                                util.AppUtils.logErrorMessage("IRequest", "ERROR in getOthersProfile!!", e);
                            }
                            // The haveMe flag is recorded only while connected; when not connected
                            // the stored set is left alone.
                            if (ChatCache.isConnected()) {
                                OthersProfileRequest.updateHaveMe(context, buddyProfile.isConnected(), target);
                            }
                            // The buddy is cached by its id and written to the content provider
                            // before the listener sees the profile, so readers triggered by the
                            // callback find it stored.
                            ChatCache.buddyCache.put(buddyProfile.getBuddy().buddyId, buddyProfile.getBuddy());
                            BuddyDataHelper.refreshBuddy(context.getContentResolver(), buddyProfile.getBuddy());
                            updateListener.onUpdate(result, buddyProfile);
                            return;
                        }
                        // A non-zero result reaches the listener with no profile.
                        updateListener.onUpdate(result, null);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected final String getUrl() {
        return "https://api.chatservice.example/app/svc.site/gp";
    }
}
