/*
 * Runnable that hands the second file path to the chat view's pending ReportSubmitter; when
 * reporter is null the path is dropped.
 */
package live.aha.chat;

final class SecondFileTask implements Runnable {
    final MatchFlipBridge holder;
    final String secondPath;

    SecondFileTask(MatchFlipBridge p, String s) {
        this.holder = p;
        this.secondPath = s;
    }

    @Override
    public final void run() {
        if (this.holder.chat.reporter != null) {
            this.holder.chat.reporter.setSecondFile(this.secondPath);
        }
    }
}
