/*
 * Fetches quiz questions for the device language from the aq1 endpoint and turns the response into
 * questions through Question.fromJson.
 */
package api;

import android.content.Context;

import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import app.request.JsonRequest;
import quiz.Question;

public final class QuizLanguageRequest extends JsonRequest {
    @Override
    protected final String getUrl() {
        return "https://api.service.example/v1/aq1";
    }

    private QuizLanguageRequest() {
        super(false, true);
        RequestParams.put("lan", AppUtils.getLanguageCode());
    }

    public static void execute(Context ctx, UpdateListener listener, int nbQuestions) {
        try {
            QuizLanguageRequest request = new QuizLanguageRequest();
            // Parsing runs whatever the result code is, with nbQuestions passed through. Any parse
            // exception is only printed, and the listener is then not called.
            listener.onUpdate(request.execute(), Question.fromJson(request.response, nbQuestions));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
