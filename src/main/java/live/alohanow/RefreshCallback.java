/*
 * Listens for the end of a report upload: a nonzero event code is shown as an "ERROR:" toast, and
 * in every case the panel's reportTask is then cleared on the activity's UI thread.
 */
package live.alohanow;

import app.recycler.ui.UpdateListener;
import app.filters.AppUtils;

class RefreshCallback implements UpdateListener {
    final ReportUploadListener owner;

    @Override
    public void onUpdate(int eventCode, Object eventData) {
        if (eventCode != 0) {
            AppUtils.showLongToastSafe(this.owner.panel.activity, "ERROR:" + eventCode);
        }
        this.owner.panel.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RefreshCallback.this.owner.panel.reportTask = null;
            }
        });
    }

    RefreshCallback(ReportUploadListener reportUploadListener) {
        this.owner = reportUploadListener;
    }
}
