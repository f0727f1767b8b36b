/*
 * Submits a rating on a background executor, then dismisses the dialog right away without waiting
 * for the reply. The request carries the star count, encoded title and description, language,
 * session id and version plus device model. These parameters are passed through
 * ServerConfig.encodeRequest as one value. A single-line JSON reply with r equal to 0 becomes a
 * RateItem passed to the dialog's listener. Any failure is printed and dropped.
 */
package app.rating;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.renlevik.plugin.moxi.RateListActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

import org.json.JSONObject;

import app.call.ImHelper;
import app.call.AvatarManager;

import app.filters.AppUtils;

import app.common.RemoteConfig;

final class RateSubmitListener implements View.OnClickListener {

    final RateDialogFragment dialog;
    final EditText titleInput;
    final EditText descInput;
    final RatingBar ratingBar;

    RateSubmitListener(RateDialogFragment dialog, EditText titleInput, EditText descInput, RatingBar ratingBar) {
        this.dialog = dialog;
        this.titleInput = titleInput;
        this.descInput = descInput;
        this.ratingBar = ratingBar;
    }

    @Override
    public void onClick(View v) {
        // Input values are read here on the click thread and captured as finals, so the background
        // task never touches the EditText or RatingBar views.
        final String title = titleInput.getText().toString();
        final String desc = descInput.getText().toString();
        // Half-star ratings round up, so 3.5 is sent as 4.
        final int rating = Math.round(ratingBar.getRating());

        AvatarManager.executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // Keeps only the part before the first hyphen, so a value like "pt-BR" would
                    // become "pt".
                    String ISO = Locale.getDefault().getLanguage();
                    int index = ISO.indexOf("-");
                    if (index != -1) ISO = ISO.substring(0, index);
                    String model;
                    try {
                        String brand = Build.MANUFACTURER;
                        model = Build.MODEL;
                        // Prefixes the manufacturer unless the model already starts with it, so
                        // brand B with model M1 gives "B M1", while model "B M1" stays as is.
                        if (!model.startsWith(brand)) model = brand + " " + model;
                    } catch (Exception e) {
                        model = "";
                    }

                    StringBuilder sb = new StringBuilder("https://rating-api.example/sop?gt=rating&").append("s").append("=").append(ConnectionState.sessionKey);
                    StringBuilder p = new StringBuilder("c=");
                    p.append(rating);
                    p.append("&t=");
                    p.append(URLEncoder.encode(title, "UTF-8"));
                    p.append("&d=");
                    p.append(URLEncoder.encode(desc, "UTF-8"));
                    p.append("&lan=").append(ISO);
                    p.append("&img=");
                    ImHelper.getInstance();
                    try {
                        p.append(RemoteConfig.userToken);
                    } catch (Exception ignored) {
                        Log.e("IMWrap", "ERROR in getMyIconLink");
                    }
                    p.append("&n=").append(URLEncoder.encode(RemoteConfig.sessionId, "UTF-8"));
                    p.append("&type=0");
                    p.append("&vn=");
                    p.append(AppUtils.getVersionCode(v.getContext())).append("_").append(URLEncoder.encode(model, "UTF-8"));
                    // All of p is encoded as one unit and sent under ed, so every field above must
                    // already be in p at this point.
                    sb.append("&ed=").append(ServerConfig.encodeRequest(p.toString()));
                    String url = sb.toString();

                    URL urlObject = new URL(JsonRequest.redirect(url));
                    URLConnection connection = urlObject.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // Only the first line of the response is read and parsed as JSON; a null or
                    // non-JSON line lands in the outer catch.
                    String inputLine = in.readLine();
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                    JSONObject result = new JSONObject(inputLine);
                    int update = result.getInt("r");

                    if (update == 0) {
                        RateListActivity.RateItem item = new RateListActivity.RateItem();
                        item.rating = rating;
                        item.title = title;
                        item.desc = desc;
                        item.sessionId = RemoteConfig.sessionId;
                        item.timestamp = System.currentTimeMillis();
                        // Runs on the executor's thread, not the main thread, so the listener must
                        // handle its own thread switch.
                        dialog.listener.onUpdate(0, item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Dismissal happens immediately after queuing the task, before any server reply arrives.
        dialog.requireDialog().dismiss();
    }
}
