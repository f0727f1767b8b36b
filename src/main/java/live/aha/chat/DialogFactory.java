package live.aha.chat;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.renlevik.plugin.moxi.R;

import app.api.ReportRequest;
import common.Tasks;
import app.rating.BaseDialogHelper;
import util.AppUtils;

public final class DialogFactory extends BaseDialogHelper {
    private static String reason = "";

    public static void setReason(String reason2) {
        reason = reason2;
    }

    static final class ReportAbuseDialog extends Dialog implements View.OnClickListener {
        private final Activity activity;

        public ReportAbuseDialog(Activity activity) {
            super(activity, R.style.dialog);
            AppUtils.setupDialog(this);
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
                    String trim = ((EditText) findViewById(R.id.et)).getText().toString().trim();
                    String str = DialogFactory.reason;
                    if (trim == null || trim.length() <= 0) {
                        AppUtils.showWarning(activity, R.string.group_error_should_not_be_empty);
                        return;
                    }
                    if (!AppUtils.isNetworkAvailable(activity)) {
                        return;
                    }
                    Tasks.executor.execute(new ArgRunnable(this, str, 0));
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
            if (new ReportRequest(dialog.activity, reason).send() != 0) {
                Log.e("DlgFctry", "ERROR in report abuse!!");
            }
        }

        public static void submitReport(ReportAbuseDialog dialog) {
            try {
                if (AppUtils.isNetworkAvailable(dialog.activity)) {
                    AppUtils.showToast(dialog.activity, R.string.abuse_submitted);
                }
            } catch (Exception e) {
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
