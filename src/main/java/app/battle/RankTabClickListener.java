/*
 * Click handler for a pair of views. The clicked view is disabled. A view with id button1
 * re-enables firstButton, a view with id button2 re-enables secondButton, and any other id is only
 * disabled.
 */
package app.battle;

import android.view.View;

import live.brainbattle.RankListActivity;

public final class RankTabClickListener
		implements android.view.View.OnClickListener {

	@Override
	public final void onClick(View view) {
		view.setEnabled(false);
		if (view.getId() == android.R.id.button1) {
			firstButton.setEnabled(true);
		} else if (view.getId() == android.R.id.button2) {
			secondButton.setEnabled(true);
		}
	}

	public RankTabClickListener(RankListActivity listactivity, View button1, View button2) {
		activity = listactivity;
		firstButton = button1;
		secondButton = button2;
	}

	public final RankListActivity activity;
	public final View firstButton;
	public final View secondButton;
}
