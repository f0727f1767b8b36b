/*
 * Shows a report hint popup next to the report button, but only when the preference check returns
 * true. The hint is added to the host's popup list and posted for dismissal and removal after a
 * delay. Exceptions are printed rather than thrown, both when showing and when dismissing.
 */
package live.aha.chat;

import android.view.View;
import android.widget.PopupWindow;

import com.renlevik.plugin.moxi.R;

import app.common.AppPreferences;
import app.filters.AppUtils;

final class ReportPopupTask implements Runnable {
    final VideoChatViewHelper host;

    @Override
    public final void run() {
        try {
            if (AppPreferences.consumeTranslationReportFlag(this.host.activity)) {
                final View reportButton = this.host.activity.findViewById(R.id.bt_report);
                // Sets the vertical offset: 132 dp converted to pixels in full screen, otherwise
                // the button height plus the status bar height. For example, 48 + 24 = 72 px.
                final int y = this.host.session.fullScreen ? AppUtils.dipToPx(this.host.activity, 132) : reportButton.getHeight() + AppUtils.getStatusBarHeight(this.host.activity);
                final PopupWindow hint = VideoChatViewHelper.showReportHint(this.host.activity, reportButton, y);
                this.host.popupWindows.add(hint);
                this.host.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            hint.dismiss();
                            ReportPopupTask.this.host.popupWindows.remove(hint);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 8000L);
            }

            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ReportPopupTask(VideoChatViewHelper host) {
        this.host = host;
    }
}
