/*
 * Runnable that, by kind, either clears reportSubmitter on a report callback's owner (kind 0) or
 * tells a camera pager adapter that its pages changed.
 */
package live.brainbattle;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                ((BattleCallView.ReportCallbackImpl) this.target).owner.reportSubmitter = null;
                break;

            default:
                MatchFlipActivity.CameraPagerAdapter.notifyPagesChanged((MatchFlipActivity.CameraPagerAdapter) this.target);
                break;
        }
    }

    /**
     * The runtime type of target must match kind, or run throws ClassCastException.
     */
    public DeferredTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
