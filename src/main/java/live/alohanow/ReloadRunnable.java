/*
 * Sets panel.reportTask to null on the panel reached through the given ReportUploadListener.
 */
package live.alohanow;

final class ReloadRunnable implements Runnable {
    final ReportUploadListener target;

    ReloadRunnable(ReportUploadListener listener) {
        super();
        this.target = listener;
    }

    @Override
    public final void run() {
        this.target.panel.reportTask = null;
    }
}
