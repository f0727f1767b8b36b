/*
 * Replaces the logo animation on each tap using the shared AnimationHelper.clickCount. Counts 1, 2
 * and 3 give StyleTwoAnim, StyleThreeAnim and StyleOneAnim, and the cycle repeats modulo 3.
 */
package ui;

import android.app.Activity;
import android.view.View;

import live.alohanow.customview.RelaxAnimView;

final class RelaxAnimClickListener implements View.OnClickListener {
	final RelaxAnimView view;
	final Activity activity;
	
	RelaxAnimClickListener(RelaxAnimView v, Activity a) {
		view = v;
		activity = a;
	}
	
	@Override
	public final void onClick(View v) {
		AnimationHelper.clickCount++;
		if (AnimationHelper.clickCount % 3 == 1) {
            view.setAnimState(new RelaxAnimView.StyleTwoAnim(activity));
        } else if (AnimationHelper.clickCount % 3 == 2) {
            view.setAnimState(new RelaxAnimView.StyleThreeAnim(activity));
        } else {
            view.setAnimState(new RelaxAnimView.StyleOneAnim(activity));
        }
	}
	
}
