/*
 * Asks the aq2 endpoint for a point value tied to a query string. The query is URL-encoded into
 * parameter d, the inherited execute() runs the call, and the listener gets the result code
 * together with the response's integer d when that code is 0, or null otherwise.
 */
package api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.recycler.ui.UpdateListener;
import app.request.JsonRequest;

public final class DayPointRequest extends JsonRequest {
    @Override
    protected final String getUrl() {
        return "https://api.service.example/v1/aq2";
    }

    private DayPointRequest(String query) throws UnsupportedEncodingException {
        super(false, true);
        RequestParams.put("d", URLEncoder.encode(query, "UTF-8"));
    }

    public static void execute(String query, UpdateListener updateListener) {
        try {
            DayPointRequest dayPointRequest = new DayPointRequest(query);
            int perform = dayPointRequest.execute();
            if (perform == 0) {
                updateListener.onUpdate(perform, Integer.valueOf(dayPointRequest.response.getInt("d")));
                return;
            }
            updateListener.onUpdate(perform, null);
        } catch (Exception e) {
            // Any exception, including a missing d key in a successful response, is only printed,
            // so the listener is not called at all in that case.
            e.printStackTrace();
        }
    }
}
