package app.main;

import android.view.View;

import com.renlevik.plugin.moxi.MoxiActivity;
import com.renlevik.plugin.moxi.MoxiChatActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Click handler by kind: 0 closes MoxiActivity (cancel on its dialog), 1 shows or hides the call
 * screen's controls, 2 (a history tab) opens the sliding panel.
 */
public final class PanelTabListener implements View.OnClickListener {
	public final Object target;
	public final int kind;

	public PanelTabListener(Object target, int kind) {
		this.target = target;
		this.kind = kind;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				((MoxiActivity) target).finish();
				break;
			case 1:
				MoxiChatActivity.toggleControls((MoxiChatActivity) target);
				break;
			// Every kind other than 0 and 1 lands here, so the target must then be the
			// SlidingUpPanelLayout itself, not a screen.
			default:
				((SlidingUpPanelLayout) target).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		}
	}
}
