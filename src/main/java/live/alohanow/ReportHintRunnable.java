/*
 * Shows a report hint popup by the report button when the preference flag allows it. The popup is
 * tracked in the host's popupWindows list and is dismissed and removed 8 seconds later through the
 * host handler. Any exception is printed and dropped.
 */
package live.alohanow;

import android.view.View;
import android.widget.PopupWindow;

import com.renlevik.plugin.moxi.R;

final class ReportHintRunnable implements Runnable {
    final VideoChatViewHelper host;

    @Override
    public final void run() {
        try {
            // A false result stops here, before any view is looked up.
            if (!app.common.AppPreferences.consumeTranslationReportFlag(this.host.activity)) {
                return;
            }
            final View report = this.host.activity.findViewById(R.id.bt_report);
            // The popup offset is 132 dp in report mode; otherwise it is the status bar height
            // plus the button height, for example 24 + 48 = 72 px.
            int h = this.host.callSession.reportMode ? app.filters.AppUtils.dipToPx(this.host.activity, 132) : app.filters.AppUtils.getStatusBarHeight(this.host.activity) + report.getHeight();
            final PopupWindow popup = VideoChatViewHelper.showReportHint(this.host.activity, report, h);
            this.host.popupWindows.add(popup);
            this.host.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    try {
                        popup.dismiss();
                        ReportHintRunnable.this.host.popupWindows.remove(popup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 8000L);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    ReportHintRunnable(VideoChatViewHelper host) {
        this.host = host;
    }
}
