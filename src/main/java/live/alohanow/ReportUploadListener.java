/*
 * Carries the panel so ReportUploader can reach it and its activity.
 */
package live.alohanow;

final class ReportUploadListener implements MatchFlipPanel.ReportUploader.UploadCallback {


    ReportUploadListener(MatchFlipPanel panel) {
        this.panel = panel;
    }
    final MatchFlipPanel panel;
}
