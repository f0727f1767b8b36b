/*
 * Clears the owning activity's active flag; both onMatchStart versions post it through
 * runOnUiThread.
 */
package live.brainbattle;

final class DeactivateRunnable implements Runnable {
    final MatchFlipActivity activity;

    DeactivateRunnable(MatchFlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.active = false;
    }
}
