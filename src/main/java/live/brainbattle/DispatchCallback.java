/*
 * Completion listener whose kind picks both the target type and the reaction: it refreshes a level
 * adapter, hands a result to a rank list adapter, ends a report submission, or continues a rank
 * list request on a RankListActivity. UI work is moved to the main thread with runOnUiThread.
 */
package live.brainbattle;

import android.app.Activity;

import com.renlevik.plugin.moxi.R;

import app.recycler.ui.UpdateListener;

import app.filters.AppUtils;

public final class DispatchCallback implements UpdateListener {
    public final int kind;
    public final Object target;

    @Override
    public void onUpdate(final int result, final Object data) {
        switch (this.kind) {
            case 0:
                LevelActivity.LevelAdapter a = (LevelActivity.LevelAdapter) this.target;
                // DispatchRunnable kind 2 is posted whatever the result is.
                a.activity.runOnUiThread(new DispatchRunnable(a, 2));
                break;

            case 1:
                RankListActivity.RankListAdapter.notifyRanksLoaded((RankListActivity.RankListAdapter) this.target, result);
                break;

            case 2:
                BattleCallView.ReportCallbackImpl impl = (BattleCallView.ReportCallbackImpl) this.target;
                // A failure shows a toast with the numeric code, but reportSubmitter is cleared on
                // the UI thread in both cases through DeferredTask kind 0.
                if (result != 0) {
                    AppUtils.showShortToastSafe(impl.owner.activity, "ERROR:" + result);
                }
                impl.owner.activity.runOnUiThread(new DeferredTask(impl, 0));
                break;

            default:
                Activity activity = (RankListActivity) this.target;
                // Any other kind expects a RankListActivity target; only a zero result goes on to
                // DispatchRunnable kind 6, and a non-zero one shows a no-data toast.
                if (result != 0) {
                    AppUtils.showShortToastResId(activity, R.string.error_no_data);
                } else {
                    activity.runOnUiThread(new DispatchRunnable(activity, 6));
                }
                break;
        }
    }

    public DispatchCallback(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
