/*
 * Shows a report-abuse dialog in which the user types a comment and presses submit. The comment is
 * checked, then sent together with a reason shared across the class through a ReportRequest. A
 * background task and a UI-thread task are queued from the click handler. The reason lives in one
 * static field, so setReason must be called before the submit button is pressed.
 */
package live.aha.chat;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.renlevik.plugin.moxi.R;

import requests.ReportRequest;
import app.rating.BaseDialogHelper;
import app.filters.AppUtils;

public final class DialogFactory extends BaseDialogHelper {
    /**
     * One value for every dialog instance; a later setReason call overwrites it for all of them.
     */
    private static String reason = "";

    public static void setReason(String reason) {
        DialogFactory.reason = reason;
    }

    static final class ReportAbuseDialog extends Dialog implements View.OnClickListener {
        private final Activity activity;
        private String comment;

        public ReportAbuseDialog(Activity activity) {
            super(activity, R.style.dialog);
            AppUtils.setupDialogWindow(this);
            this.activity = activity;
            setContentView(R.layout.z_dialog_report_abuse);
            findViewById(android.R.id.button1).setOnClickListener(this);
            findViewById(android.R.id.button2).setOnClickListener(this);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case android.R.id.button1:
                    // The trimmed text is kept in the field so sendReport can read it; input of
                    // only spaces becomes empty and is rejected below.
                    String comment = this.comment = ((EditText) findViewById(R.id.et)).getText().toString().trim();
                    String reason = DialogFactory.reason;
                    if (comment == null || comment.length() <= 0) {
                        AppUtils.showShortToastResId(activity, R.string.group_error_should_not_be_empty);
                        return;
                    }
                    // When offline the click does nothing, with no toast, and the dialog stays
                    // open.
                    if (!AppUtils.isNetworkConnected(activity)) {
                        return;
                    }
                    // The reason is read at click time, so a setReason call after this line does
                    // not change this report.
                    app.common.AppUtils.executor.execute(new ArgRunnable(this, reason, 0));
                    activity.runOnUiThread(new DelegatingRunnable(this, 0));
                    return;
                case android.R.id.button2:
                    try {
                        dismiss();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                default:
            }
        }

        public static void sendReport(ReportAbuseDialog dialog, String reason) {
            // Any non-zero result is only logged; the user gets no error message.
            if (new ReportRequest(dialog.activity, reason, dialog.comment).execute() != 0) {
                Log.e("DlgFctry", "ERROR in report abuse!!");
            }
        }

        public static void submitReport(ReportAbuseDialog dialog) {
            try {
                if (AppUtils.isNetworkConnected(dialog.activity)) {
                    AppUtils.showShortToastResId(dialog.activity, R.string.abuse_submitted);
                }
            } catch (Exception e) {
                // Returning here skips the dismiss, so the dialog stays open if the toast fails.
                e.printStackTrace();
                return;
            }
            try {
                dialog.dismiss();
            } catch (Exception e2) {
            }
        }
    }
}
