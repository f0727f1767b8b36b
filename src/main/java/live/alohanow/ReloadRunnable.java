package live.alohanow;

/**
 * Reloads the panel that owns the listener.
 */
final class ReloadRunnable implements Runnable {
    final MatchFlipPanel.ReportUploadListener target;

    ReloadRunnable(MatchFlipPanel.ReportUploadListener listener) {
        super();
        this.target = listener;
    }

    @Override
    public final void run() {
        MatchFlipPanel.access$2300(this.target.panel);
    }
}
