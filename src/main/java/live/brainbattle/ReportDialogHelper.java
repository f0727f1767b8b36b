/*
 * Static helpers for game dialogs: an abuse-report dialog that hands its text to a background
 * executor, a quit confirmation, and a wait prompt with a points button. pointsPromptActive is set
 * when the wait prompt opens and cleared by runPendingUpdate, and the finish helpers close an
 * activity only while it is set. setReportTarget must be called before a report is sent, because
 * reportTarget is read when the send button is clicked.
 */
package live.brainbattle;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.renlevik.plugin.moxi.R;

import api.ReportUrlRequest;
import app.battle.ActivityDismissListener;
import app.battle.BuddySync;
import app.battle.CancelDispatcher;
import app.battle.DialogButtonListener;
import app.battle.DialogClickListener;
import app.battle.NotEnoughPointsDialog;
import app.call.ActionDialogClickListener;
import app.rating.BaseDialogHelper;
import app.recycler.ui.UpdateListener;
import app.common.RemoteConfig;
import app.ui.DialogBuilder;
import app.request.ConnectionState;
import ui.ActivityCallback;
import app.filters.AppUtils;
import app.filters.DispatchTask;

import java.util.concurrent.ExecutorService;

public final class ReportDialogHelper extends BaseDialogHelper {

    /**
     * Static, so one flag is shared by every activity that uses these helpers.
     */
    private static boolean pointsPromptActive;
    private static String reportTarget = "";

    /**
     * Dialog for entering an abuse report about the current report target.
     */
    static final class ReportAbuseDialog extends Dialog implements View.OnClickListener {

        private final Activity host;
        /**
         * Trimmed report text; onClick sets it before queuing work, and submitReport reads it from
         * the dialog.
         */
        private String text;

        public ReportAbuseDialog(Activity context_) {
            super(context_, R.style.dialog);

            AppUtils.setupDialogWindow(this);

            host = context_;

            setContentView(R.layout.z_dialog_report_abuse);
            findViewById(android.R.id.button1).setOnClickListener(this);
            findViewById(android.R.id.button2).setOnClickListener(this);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }

        /**
         * Builds a ReportUrlRequest from the host, msg and the stored text, then calls execute; a
         * non-zero return value is only logged.
         */
        public static void submitReport(ReportAbuseDialog dialog_, String msg) {
            ReportUrlRequest request = new ReportUrlRequest(dialog_.host, msg, dialog_.text);
            int ret = request.execute();
            if (ret != 0) {
                Log.e("DlgFctry", "ERROR in report abuse!!");
            }
        }

        /**
         * The toast is shown only while the host is alive; if showing it throws, the method
         * returns and the dialog stays open, and failures in dismiss are ignored.
         */
        public static void notifySubmitted(final ReportAbuseDialog dialog_) {
            try {
                if (AppUtils.isAlive(dialog_.host)) {
                    AppUtils.showShortToastResId(dialog_.host, R.string.abuse_submitted);
                }
            } catch (final Exception e) {
                e.printStackTrace();
                return;
            }
            try { dialog_.dismiss(); } catch (final Exception e) {}
        }

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case android.R.id.button1:
                    String msg = text = ((EditText) findViewById(R.id.et)).getText().toString().trim();
                    String targetId = reportTarget;

                    // An empty or whitespace-only entry keeps the dialog open and shows an error
                    // toast.
                    if (msg == null || msg.length() == 0) {
                        AppUtils.showShortToastResId(host, R.string.group_error_should_not_be_empty);
                        break;
                    }
                    if (!AppUtils.isAlive(host)) {
                        return;
                    }
                    // The target is captured when the button is clicked and the work goes to
                    // executor2; DispatchRunnable kind 1 is posted to the UI thread straight away,
                    // without waiting for that work.
                    BuddySync.executor2.execute(new CallbackRunnable(this, targetId, 0));
                    host.runOnUiThread(new DispatchRunnable(this, 1));
                    break;

                case android.R.id.button2:
                    try { dismiss(); } catch (final Exception ignored) {}
            }
        }
    }

    /**
     * Finishes the activity only while the points prompt flag is set; any exception from finish is
     * swallowed. finishActivityIfPending does the same.
     */
    public static void finishActivity(Activity activity) {
        try {
            if (pointsPromptActive) {
                activity.finish();
            }
        } catch (Exception e) {}
    }

    public static void finishActivityIfPending(Activity activity) {
        try {
            if (pointsPromptActive) {
                activity.finish();
            }
        } catch (Exception e) {}
    }

    /**
     * Handles the points button. When RemoteConfig.savedVersion is below 100 it shows
     * NotEnoughPointsDialog; otherwise it wraps listener in an ActivityCallback and, if
     * checkConnection returns true, queues DispatchTask kind 5 on executor2.
     */
    public static void runPendingUpdate(Activity activity, UpdateListener listener, androidx.appcompat.app.AlertDialog dialog) {
        ActivityCallback ac;
        ExecutorService executor;

        executor = BuddySync.executor2;
        if (RemoteConfig.savedVersion < 100) {
            new NotEnoughPointsDialog(activity).show();
        }
        else {
            ac = new ActivityCallback(listener, activity);
            if (ConnectionState.checkConnection(activity, ac)) {
                if (RemoteConfig.savedVersion < 100) {
                    ac.onUpdate(120, null);
                } else {
                    BuddySync.executor2.execute(new DispatchTask(activity, ac, 5));
                }
            }
        }
        // Every path clears the flag and dismisses the dialog, so after this the finish helpers no
        // longer close the activity.
        pointsPromptActive = false;
        dialog.dismiss();
    }

    public static void showQuitConfirm(MatchFlipActivity activity) {
        final DialogBuilder dialogBuilder = new DialogBuilder(activity, 0);
        androidx.appcompat.app.AlertDialog.Builder builder_;

        dialogBuilder.setIcon(R.drawable.img_add_request_big);
        dialogBuilder.setup();
        builder_ = dialogBuilder.setTitle(R.string.notice);
        builder_.setCancelable(true);
        builder_.setMessage(R.string.quit_game_confirm);
        androidx.appcompat.app.AlertDialog dialog = builder_.show();
        // The buttons are attached after show() because their listeners take the shown dialog: OK
        // goes to ActionDialogClickListener, and Cancel goes to DialogClickListener kind 0.
        dialogBuilder.setPositiveButton(R.string.ok, new ActionDialogClickListener(dialog, activity));
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogClickListener(dialog, 0));
    }

    public static void showPointsPrompt(Activity activity, UpdateListener listener) {
        final DialogBuilder dialogBuilder = new DialogBuilder(activity);
        androidx.appcompat.app.AlertDialog.Builder builder;
        StringBuilder sb;
        int seconds;
        int i;
        int i2;
        dialogBuilder.setIcon(R.drawable.img_points_big);
        dialogBuilder.setup();
        // wait time as whole minutes plus a two-digit fraction of a minute
        seconds = BuddySync.getRemainingSeconds();
        i = (seconds / 60);
        // Integer division turns the leftover seconds into hundredths of a minute: 150 s gives 2
        // and 50, shown as 2.50; 65 s gives 1 and 8, shown as 1.08; 45 s shows 0.75; and 120 s
        // shows only 2.
        i2 = (seconds % 60) * 100/ 60;
        sb = new StringBuilder();
        if (i > 0) {
            sb.append(i);
        } else {
            sb.append("0");
        }
        if (i2 != 0) {
            sb.append(".");
            if (i2 < 10) {
                sb.append("0");
                sb.append(i2);
            } else {
                sb.append(i2);
            }
        }
        // The flag is set before the dialog is shown, so the finish helpers take effect while it
        // is open.
        pointsPromptActive = true;
        builder = dialogBuilder.setTitle(R.string.notice);
        builder.setCancelable(true);
        builder.setMessage(activity.getString(R.string.play_wait, String.valueOf(sb)));
        // The cancel and dismiss listeners each receive the activity; the neutral button, labelled
        // with a cost of 100, gets listener and the shown dialog.
        builder.setOnCancelListener(new CancelDispatcher(activity, 0));
        builder.setOnDismissListener(new ActivityDismissListener(activity));
        final androidx.appcompat.app.AlertDialog dialog = builder.show();
        final String buttonText = activity.getString(R.string.hp_recover_by_points, new Object[]{String.valueOf(100)});
        dialogBuilder.setNeutralButton(buttonText, new DialogButtonListener(activity, listener, dialog));
    }

    public static void setReportTarget(String string) {
        reportTarget = string;
    }
}
