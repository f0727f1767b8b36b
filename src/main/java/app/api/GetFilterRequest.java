/*
 * Supplies lists of video effects by type to an UpdateListener. getFilters answers from a static
 * cache when it can, builds types 0, 1 and 2 locally from fixed name lists, and for any other type
 * checks the connection and hands the work to a background DeferredAction. That action calls
 * loadFilters, which sends the request synchronously, parses the response's "d" array into
 * VideoEffect objects, caches them by type and reports them; a failed status reports null.
 */
package app.api;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.VideoEffect;
import app.call.ServerConfig;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;

import app.request.ConnectionState;
import app.request.JsonRequest;

public final class GetFilterRequest extends JsonRequest {
    /**
     * Kept so that parseFilters can pass it to each VideoEffect it creates.
     */
    private final Context context;

    /**
     * Shared by all calls and keyed by filter type; it is created lazily, so it stays null until
     * the first list is stored.
     */
    private static HashMap<Integer, List<VideoEffect>> filterCache;

    /**
     * The parameters are the session key, the group type and the language code, followed by the
     * common ones, then encoded and sent as "ed".
     */
    private GetFilterRequest(Context context, int groupType) {
        super(false, true);

        this.context = context;

        StringBuilder params = new StringBuilder();
        params.append("s").append("=").append(ConnectionState.sessionKey).append("&");
        params.append("gt").append("=").append(groupType).append("&");
        params.append("lan").append("=").append(AppUtils.getLanguageCode()).append("&");
        AppUtils.appendCommonParams(context, params);

        RequestParams.put(
                "ed",
                app.request.ServerConfig.encodeRequest(params.toString())
        );
    }

    /**
     * Blocks the calling thread while the request runs; getFilters reaches it only through a
     * DeferredAction on the common executor.
     */
    public static void loadFilters(Context context, int filterType, UpdateListener listener) {
        try {
            GetFilterRequest request = new GetFilterRequest(context, filterType);
            int status = request.execute();
            // Status 0 means success here, and the parsed list replaces any cached list for this
            // type before the listener sees it. Any other status reports null and leaves the cache
            // unchanged.
            if (status == 0) {
                List<VideoEffect> list = request.parseFilters();
                if (filterCache == null) {
                    filterCache = new HashMap<>();
                }
                filterCache.put(filterType, list);
                listener.onUpdate(status, list);
            } else {
                listener.onUpdate(status, null);
            }
        } catch (Exception e) {
            // A parse error or any other exception is only printed, and the listener is not called
            // at all, so callers cannot count on a callback.
            e.printStackTrace();
        }
    }

    /**
     * Each element of the "d" array must hold an int gt and a string id; a missing key throws
     * JSONException, which loadFilters catches. An empty array gives an empty list, which is still
     * cached and reported.
     */
    private List<VideoEffect> parseFilters() throws JSONException {
        JSONArray result = response.getJSONArray("d");
        ArrayList<VideoEffect> filters = new ArrayList<>();
        int len = result.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = result.getJSONObject(i);
            filters.add(new VideoEffect(
                    context,
                    object.getInt("gt"),
                    object.getString("id")
            ));
        }
        return filters;
    }

    @Override
    protected final String getUrl() {
        return "https://rs.videochat.example/app/getfilter";
    }

    public static void getFilters(Context context, int filterType, UpdateListener listener) {
        // A cached list for this type goes back with status 0 on the calling thread, with no
        // connection check.
        if (filterCache != null && filterCache.containsKey(filterType)) {
            listener.onUpdate(0, filterCache.get(filterType));
            return;
        }
        if (filterType == 0) {
            String[] effects = new String[]{
                    context.getString(R.string.effect_key_no_effect),
                    context.getString(R.string.effect_key_cross_process),
                    context.getString(R.string.effect_key_brightness),
                    context.getString(R.string.effect_key_contrast),
                    context.getString(R.string.effect_key_documentary),
                    context.getString(R.string.effect_key_duotone),
                    context.getString(R.string.effect_key_gamma),
                    context.getString(R.string.effect_key_black_and_white),
                    context.getString(R.string.effect_key_hue),
                    context.getString(R.string.effect_key_lamoish),
                    context.getString(R.string.effect_key_posterize),
                    context.getString(R.string.effect_key_saturation),
                    context.getString(R.string.effect_key_sepia),
                    context.getString(R.string.effect_key_sharpness),
                    context.getString(R.string.effect_key_temperature),
                    context.getString(R.string.effect_key_duotone2),
                    context.getString(R.string.effect_key_tint),
                    context.getString(R.string.effect_key_vignette)
            };

            List<VideoEffect> filters = new ArrayList<>();
            // The bound must equal the array length, 18 keys here. A larger bound throws
            // ArrayIndexOutOfBoundsException, and a smaller one drops the last entries.
            for (int i = 0; i < 18; i++) {
                filters.add(new VideoEffect(context, filterType, effects[i]));
            }
            // The "random" entry is inserted at index 0 after the loop, which shifts the others,
            // so the list has 19 entries with random first.
            filters.add(0, new VideoEffect(context, filterType, "random"));

            if (filterCache == null) {
                filterCache = new HashMap<>();
                filterCache.put(filterType, filters);
            }

            listener.onUpdate(0, filters);
        } else if (filterType == 1) {
            String[] frames = new String[]{
                    "frame_flower",
                    "frame_astronaut",
                    "frame_cinema",
                    "frame_noodle",
                    "frame_kiss",
                    "frame_magazine",
                    "frame_photo",
                    "frame_photoframe",
                    "frame_pit",
                    "frame_prison",
                    "frame_rose",
                    "frame_fart",
                    "frame_pants",
                    "frame_sexys",
                    "frame_jungle",
                    "frame_rabbit",
                    "frame_iphone"
            };

            List<VideoEffect> filters = new ArrayList<>();
            // There are 17 frame names, and "cancel" is then put first, which gives 18 entries.
            for (int i = 0; i < 17; i++) {
                filters.add(new VideoEffect(context, filterType, frames[i]));
            }
            filters.add(0, new VideoEffect(context, filterType, "cancel"));

            if (filterCache == null) {
                filterCache = new HashMap<>();
                filterCache.put(filterType, filters);
            }

            listener.onUpdate(0, filters);
        } else if (filterType == 2) {
            String[] effects = new String[]{
                    "samiercouple",
                    "aladdin",
                    "arabmarid",
                    "bella",
                    "fishman",
                    "kitty",
                    "morgan",
                    "moustache",
                    "mrma",
                    "sandcouple",
                    "yellowchicken",
                    "MOJO",
                    "MrGold",
                    "TF",
                    "TM",
                    "baby",
                    "banban",
                    "beauty",
                    "black",
                    "bob",
                    "chicken",
                    "dorara",
                    "duck",
                    "dxh",
                    "fear",
                    "hulk",
                    "love",
                    "nini",
                    "rabbit",
                    "red",
                    "rico",
                    "smcat",
                    "sockman",
                    "sockman2",
                    "wanzi",
                    "wildman"
            };

            List<VideoEffect> filters = new ArrayList<>();
            // There are 36 effect names and no leading entry, so this list starts with the first
            // name.
            for (int i = 0; i < 36; i++) {
                filters.add(new VideoEffect(context, filterType, effects[i]));
            }

            if (filterCache == null) {
                filterCache = new HashMap<>();
                filterCache.put(filterType, filters);
            }

            listener.onUpdate(0, filters);
        } else if (ConnectionState.checkConnection(context, listener)) {
            app.common.AppUtils.executor.execute(new DeferredAction(
                    context,
                    filterType,
                    listener
            ));
        }
    }
}
