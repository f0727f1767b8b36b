/*
 * Hands a first file path to the owning view's ReportSubmitter. If no report has started, the
 * submitter is null and the path is dropped.
 */
package live.brainbattle;

final class SetFirstFileRunnable implements Runnable {

    final BattleCallView.BattleCallbackAdapter owner;
    final String path;

    @Override
    public final void run() {
        if (owner.owner.reportSubmitter != null) {
            owner.owner.reportSubmitter.setFirstFilePath(path);
        }
    }

    SetFirstFileRunnable(BattleCallView.BattleCallbackAdapter owner, String path) {
        this.owner = owner;
        this.path = path;
    }
}
