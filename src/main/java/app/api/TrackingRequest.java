/*
 * Fetches a buddy's profile and keeps local stores in step with it. requestTracking sends the
 * request on the calling thread and parses the response into a BuddyProfile. It updates the
 * persisted set of active ids when the application reports it is ready, stores the buddy in the
 * shared cache and through the content resolver, and then hands the profile to the callback.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import org.json.JSONArray;

import live.aha.chat.TrackingInstant;

import app.call.BuddyStore;
import app.call.ServerConfig;
import app.core.BitmapCache;
import app.filters.AppUtils;
import app.model.BuddyProfile;
import app.recycler.ui.UpdateListener;

import app.request.JsonRequest;

public final class TrackingRequest extends JsonRequest {

    private TrackingRequest(Context context, String buddyId) {
        // Unlike the other requests here, super gets true first: the session key goes as a plain
        // "s", outside the encoded parameters.
        super(true, true);

        StringBuilder sb = new StringBuilder();
        sb.append("d").append("=").append(buddyId).append("&");
        AppUtils.appendCommonParams(context, sb);

        RequestParams.put(
                "ed",
                app.request.ServerConfig.encodeRequest(sb.toString())
        );
    }

    public static void requestTracking(Context context, String buddyId, UpdateListener callback) {
        try {
            TrackingRequest request = new TrackingRequest(context, buddyId);

            // Runs synchronously; DispatchRunnable mode 0 calls it from an executor.
            int result = request.execute();
            BuddyProfile profile = null;

            // Only status 0 changes local state; other statuses report null and change nothing.
            if (result == 0) {
                try {
                    profile = BuddyProfile.fromJson(request.response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The application context must be a TrackingInstant, or the cast throws and the
                // outer catch prints it without calling the callback.
                TrackingInstant instant = (TrackingInstant) context.getApplicationContext();
                boolean ready = TrackingInstant.isReady();

                if (ready) {
                    updateHaveMe(context, profile.isActive(), buddyId);
                }

                // The buddy is cached by its handle and then written through the content resolver,
                // both before the callback runs.
                TrackingInstant.bitmapCache.put(profile.getBuddy().handle, profile.getBuddy());

                BuddyStore.refreshBuddy(context.getContentResolver(), profile.getBuddy());

                callback.onUpdate(result, profile);
            } else {
                callback.onUpdate(result, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the shared pendingKeys set into preferences "rxs" under "haveME" as a JSON array:
     * active adds the id, and inactive removes it. Storage is rewritten only when the set changes,
     * so a repeated add or the removal of an absent id returns early. For example, set {a} plus id
     * b stores both a and b, while adding a again writes nothing.
     */
    public static void updateHaveMe(final Context context, final boolean isActive, final String id) {
        if (isActive) {
            final Set<String> set = BitmapCache.pendingKeys;

            boolean success = set.add(id);
            if (!success) {
                return;
            }

            final SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);

            final JSONArray array = new JSONArray();
            for (String key : BitmapCache.pendingKeys) {
                array.put(key);
            }
            // apply writes asynchronously, and each write stores the whole set, not just the
            // changed id.
            prefs.edit().putString("haveME", array.toString()).apply();

            return;
        }

        final Set<String> set = BitmapCache.pendingKeys;

        boolean success = set.remove(id);
        if (!success) {
            return;
        }

        final SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);

        final JSONArray array = new JSONArray();
        for (String key : BitmapCache.pendingKeys) {
            array.put(key);
        }

        prefs.edit().putString("haveME", array.toString()).apply();
    }

    @Override
    protected final String getUrl() {
        return "https://rs.videochat.example/videochat.example/gp";
    }
}
