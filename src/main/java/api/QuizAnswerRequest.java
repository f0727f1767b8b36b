/*
 * Sends a quiz answer to the quizanswer endpoint. The session key, the URL-encoded sender and
 * message, the answer number and the common params form the encoded body, and the listener
 * receives only the result code.
 */
package api;

import android.content.Context;

import java.net.URLEncoder;

import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

public final class QuizAnswerRequest extends JsonRequest {
    @Override
    protected final String getUrl() {
        return "https://api.service.example/v1/quizanswer";
    }

    private QuizAnswerRequest(Context context, String sender, String message, int i) {
        super(false, true);
        // Any failure while building or encoding the body is only printed. The constructor still
        // returns, leaving the body unset.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("s");
            sb.append("=");
            sb.append(ConnectionState.sessionKey);
            sb.append("&");
            sb.append("d");
            sb.append("=");
            // Sender and message are URL-encoded as UTF-8, while the integer answer is appended as
            // is under asw.
            sb.append(URLEncoder.encode(sender, "UTF-8"));
            sb.append("&");
            sb.append("q=");
            sb.append(URLEncoder.encode(message, "UTF-8"));
            sb.append("&");
            sb.append("asw=");
            sb.append(i);
            sb.append("&");
            AppUtils.appendCommonParams(context, sb);
            RequestParams.setBody(ServerConfig.encodeRequest(sb.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void execute(Context context, String sender, String message, int i, UpdateListener updateListener) {
        try {
            // The listener always gets null data, so callers can only act on the result code.
            updateListener.onUpdate(new QuizAnswerRequest(context, sender, message, i).execute(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
