/*
 * Hands a second file path to the owning view's ReportSubmitter. If no report has started, the
 * submitter is null and the path is dropped.
 */
package live.brainbattle;

final class SetSecondFileRunnable implements Runnable {

    final BattleCallView.BattleCallbackAdapter owner;
    final String path;

    @Override
    public final void run() {
        if (owner.owner.reportSubmitter != null) {
            owner.owner.reportSubmitter.setSecondFilePath(path);
        }
    }

    SetSecondFileRunnable(BattleCallView.BattleCallbackAdapter Adapter, String path) {
        this.owner = Adapter;
        this.path = path;
    }
}
