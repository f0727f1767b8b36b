/*
 * Can run on any thread. It posts notifyDataSetChanged for the VideoPagerAdapter onto the UI
 * thread of the adapter's activity, where adapter changes must be announced.
 */
package live.alohanow;

final class UiRefreshRunnable implements Runnable {
    final MatchFlipActivity.VideoPagerAdapter activityHolder;

    @Override
    public final void run() {
        this.activityHolder.activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public final void run() {
                        UiRefreshRunnable.this.activityHolder.notifyDataSetChanged();
                    }
                }
        );
    }

    UiRefreshRunnable(MatchFlipActivity.VideoPagerAdapter adapter) {
        super();
        this.activityHolder = adapter;
    }
}
