/*
 * Runnable that hands the first file path to the chat view's pending ReportSubmitter, and does
 * nothing when no report is in progress.
 */
package live.aha.chat;

final class FirstFileTask implements Runnable {
    final MatchFlipBridge holder;
    final String firstPath;

    FirstFileTask(MatchFlipBridge p, String s) {
        this.holder = p;
        this.firstPath = s;
    }

    @Override
    public final void run() {
        if (this.holder.chat.reporter != null) {
            this.holder.chat.reporter.setFirstFile(this.firstPath);
        }
    }
}
