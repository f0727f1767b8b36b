/*
 * Dispatches on type to one of two jobs and reports the outcome through an UpdateListener passed
 * as arg3. Type 0 reads a JSON asset and delivers the list of animation names. Type 1 executes a
 * BlockRequest and signals success. Any other type does nothing, and exceptions from either job
 * are printed, not rethrown.
 */
package app.core;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recycler.ui.UpdateListener;

import app.api.BlockRequest;

import app.filters.JSONResourceReader;

/**
 * Runs one of two jobs picked by type, with arguments cast from arg1 to arg3.
 */
public final class TaskRunnable implements Runnable {

    public final int type;
    public final Object arg1, arg2, arg3;

    /**
     * The type comes last; arg1 to arg3 are cast in run according to it, so a mismatched argument
     * causes a ClassCastException.
     */
    public TaskRunnable(final Object arg1, final Object arg2, final Object arg3, final int type) {
        this.type = type;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public void run() {
        if (this.type == 0) {
            final Activity activity = (Activity) this.arg1;
            final String assetFile = (String) this.arg2;
            final UpdateListener updateListener = (UpdateListener) this.arg3;
            try {
                // A null result from the reader skips the listener entirely.
                String json = new JSONResourceReader(activity, assetFile).loadJsonString();
                Log.i("VEffect", "json got:" + json);
                if (json != null) {
                    // Expects the shape {"AnimationSets":{"Animation":[{"name":...},...]}}. A
                    // missing key or a missing name throws, and no partial list is delivered.
                    final JSONArray arr = new JSONObject(json).getJSONObject("AnimationSets").getJSONArray("Animation");
                    final ArrayList<String> animationNames = new ArrayList<String>();
                    final int len = arr.length();
                    for (int i = 0; i < len; i++) {
                        final JSONObject item = arr.getJSONObject(i);
                        final String name = item.getString("name");
                        animationNames.add(name);
                    }
                    // The listener is called on whatever thread runs this task, with code 0 and
                    // the names in array order.
                    updateListener.onUpdate(0, animationNames);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.type == 1) {
            final Activity parent = (Activity) this.arg1;
            final String url = (String) this.arg2;
            final UpdateListener targetTextView = (UpdateListener) this.arg3;
            try {
                BlockRequest fancyRequest = new BlockRequest(parent, url, false);
                int result = fancyRequest.execute();
                // The listener is notified only when execute returns 0 and a listener was
                // supplied. Other results are dropped silently.
                if (result == 0 && targetTextView != null) {
                    targetTextView.onUpdate(0, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
