/*
 * Handles flip requests on the vertical pager using the activity timer's remaining time and phase.
 * Once flipping is allowed, phase 1 during an active chat opens a dialog asking whether to look
 * for a new buddy and returns true. Any other phase or state in that case returns false. While
 * still waiting, it returns true after a toast: a seconds countdown in phase 1, or a generic wait
 * message otherwise.
 */
package live.aha.chat;

import androidx.appcompat.app.AlertDialog;

import com.renlevik.plugin.moxi.R;

import app.call.DismissClickListener;
import app.ui.DialogBuilder;
import offscroll.VerticalViewPager;
import app.filters.AppUtils;

final class FlipPagerListener implements VerticalViewPager.OnFlipRequestListener {
    final MatchFlipActivity activity;

    @Override
    public final boolean onFlipRequested() {
        // Positive once flipping is allowed again; zero or negative while still waiting.
        long millisPastFlipTime = this.activity.timer.remainingMillis();
        int flipState = this.activity.timer.getPhase();
        if (millisPastFlipTime > 0L) {
            if (flipState == 1 && this.activity.controller.isChatting()) {
                MatchFlipActivity flipActivity = this.activity;
                DialogBuilder dialogBuilder = new DialogBuilder(flipActivity, 0);
                dialogBuilder.setIcon(R.drawable.img_gender_filter_big);
                dialogBuilder.setup();
                AlertDialog.Builder alertBuilder = dialogBuilder.setTitle(R.string.title_select_action);
                alertBuilder.setCancelable(true);
                alertBuilder.setMessage(R.string.looking_for_new_buddy_ask);
                AlertDialog dialog = alertBuilder.show();
                // The buttons are set only after show(), because the button listeners are given
                // the shown dialog instance, which exists only at that point.
                dialogBuilder.setPositiveButton(R.string.ok, new NavClickListener(flipActivity, dialog, 0));
                dialogBuilder.setNegativeButton(R.string.cancel, new DismissClickListener(dialog, 0));
                return true;
            }

            return false;
        }

        String waitMessage;
        if (flipState == 1) {
            // Turns the non-positive remainder into whole seconds and adds one. For example, -2500
            // ms gives 2 + 1 = 3, -2000 ms gives 3, and 0 ms gives 1.
            int secs = (int) (-millisPastFlipTime / 1000L) + 1;
            waitMessage = this.activity.getString(R.string.flip_in_secs, String.valueOf(secs));
            AppUtils.showShortToastSafe(this.activity, waitMessage);
        } else {
            final MatchFlipActivity flipActivity = this.activity;
            AppUtils.showShortToastResId(flipActivity, R.string.please_wait);
        }

        return true;
    }

    FlipPagerListener(MatchFlipActivity activity) {
        this.activity = activity;
    }
}
