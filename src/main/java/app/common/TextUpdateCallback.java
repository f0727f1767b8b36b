/*
 * On a zero code, schedules a kind-0 ViewUpdateTask on the UI thread that loads a flag icon for
 * the text view; other codes are ignored. The bold flag is passed through as that task's
 * releaseOnDone argument.
 */
package app.common;

import android.app.Activity;
import android.widget.TextView;

import app.recycler.ui.UpdateListener;

public final class TextUpdateCallback implements UpdateListener {
    public final Activity activity;
    public final TextView textView;
    public final String text;
    public final boolean bold;

    public TextUpdateCallback(Activity act, TextView tv, String text, boolean bold) {
        this.activity = act;
        this.textView = tv;
        this.text = text;
        this.bold = bold;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code == 0) {
            activity.runOnUiThread(new ViewUpdateTask(activity, textView, text, bold));
        }
    }
}
