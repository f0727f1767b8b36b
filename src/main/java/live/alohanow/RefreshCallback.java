package live.alohanow;

import app.recycler.ui.UpdateListener;
import app.filters.AppUtils;

/**
 * Reports the outcome of an upload, then refreshes the owning panel on the UI thread.
 */
class RefreshCallback implements UpdateListener {
    final MatchFlipPanel.ReportUploadListener owner;

    @Override
    public void onUpdate(int eventCode, Object eventData) {
        // Failures show an error, but the panel is refreshed in every case.
        if (eventCode != 0) {
            AppUtils.showError(this.owner.panel.activity, "ERROR:" + eventCode);
        }
        this.owner.panel.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MatchFlipPanel.refreshPanel(RefreshCallback.this.owner.panel);
            }
        });
    }

    RefreshCallback(MatchFlipPanel.ReportUploadListener reportUploadListener) {
        this.owner = reportUploadListener;
    }
}
