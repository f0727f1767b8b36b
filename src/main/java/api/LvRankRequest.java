/*
 * Fetches the level ranking from the lvrank endpoint, using only the app name and the defaults
 * from RequestParams, and passes the result code and the raw response to the listener.
 */
package api;

import android.content.Context;

import app.recycler.ui.UpdateListener;
import app.request.JsonRequest;

import java.util.ArrayList;

public final class LvRankRequest extends JsonRequest {
    public static final ArrayList rankEntries = new ArrayList<>();

    @Override
    protected final String getUrl() {
        return "https://api.service.example/v1/lvrank";
    }

    private LvRankRequest() {
        super(false, true);
        RequestParams.put("app", "sayhi");
        RequestParams.addDefaults();
    }

    public static void execute(Context context, UpdateListener updateListener) {
        try {
            JsonRequest jsonRequest = new LvRankRequest();
            updateListener.onUpdate(jsonRequest.execute(), jsonRequest.response);
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the listener is still called, with the code 159 and no response, so
            // callers always get exactly one callback.
            updateListener.onUpdate(159, null);
        }
    }
}
