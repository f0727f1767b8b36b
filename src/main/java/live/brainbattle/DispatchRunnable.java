/*
 * Runs one UI action on target, chosen by opcode: hiding a view, confirming a report, refreshing
 * the level or rank list adapter, hiding the report button, starting a countdown, refreshing the
 * rank header, or hiding the battle header.
 */
package live.brainbattle;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.R;

public final class DispatchRunnable implements Runnable {

	public final int    opcode;
	public final Object target;
	
	@Override
	public final void run() {
		switch (opcode) {
		case 0:
			((View)target).setVisibility(View.INVISIBLE);
			return;
		case 1:
			ReportDialogHelper.ReportAbuseDialog.notifySubmitted((ReportDialogHelper.ReportAbuseDialog)target);
			return;
		case 2: {
			// Both adapter cases only call notifyDataSetChanged; case 2 drops failures silently,
			// while case 3 prints them.
			RecyclerView.Adapter<?> adapter = (LevelActivity.LevelAdapter)target;
			try {
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			return;
		}
		case 3: {
			RecyclerView.Adapter<?> adapter = (RankListActivity.RankListAdapter)target;
			try {
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		case 4: {
			BattleCallView.ReportCallbackImpl callback = (BattleCallView.ReportCallbackImpl)target;
			try {
				// Reaches the report button through the callback's owner activity and removes it
				// from the layout with GONE.
				callback.owner.activity.findViewById(R.id.bt_report).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		case 5:
			MatchFlipActivityApp.startCountdown((MatchFlipActivityApp)target);
			return;
		case 6:
			RankListActivity.refreshHeader((RankListActivity)target);
			return;
		// Any opcode not listed above, such as 7, treats target as a BattleVideoChat.
		default:
			BattleVideoChat.hideBattleHeader((BattleVideoChat)target);
			return;
		}
		
	}
	
	public DispatchRunnable(Object store, int opcode) {
		this.opcode = opcode;
		target      = store;
	}
	
}
