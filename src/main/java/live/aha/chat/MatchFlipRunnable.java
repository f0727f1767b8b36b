/*
 * Deferred UI step for two activities that share a simple name. KIND_PAGER advances the match-flip
 * pager, possibly aborting the call first; any other kind forwards position and text to the
 * brainbattle activity's handleEvent. The activity field must be of the class that the kind casts
 * to.
 */
package live.aha.chat;

import androidx.appcompat.app.AppCompatActivity;

import com.renlevik.plugin.moxi.R;

import app.filters.AppUtils;

public final class MatchFlipRunnable implements Runnable {
    public static final int KIND_PAGER = 0;

    public final int kind;
    public final AppCompatActivity activity;
    public final int position;
    public final String text;
    public final String extra;

    public MatchFlipRunnable(AppCompatActivity activity, int position, String text,
                             String extra, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.position = position;
        this.text = text;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case KIND_PAGER:
                handlePagerScroll((MatchFlipActivity) activity, position, text);
                break;
            default:
                live.brainbattle.MatchFlipActivity.handleEvent((live.brainbattle.MatchFlipActivity) activity,
                        position, text);
        }
    }

    private static void handlePagerScroll(MatchFlipActivity activity, int position, String text) {
        // At position 2 the text must contain "/join/" plus this activity's channel id. Text with
        // "/leave/" or "/message/" for the channel returns without paging, and any other text
        // aborts with a toast, hang-up and finish. E.g. channel 42, text ".../join/42" and a
        // nonzero timer phase pages forward.
        if (position == 2 && text != null) {
            if (text.indexOf("/join/" + activity.getChannelId()) == -1) {
                if (text.indexOf("/leave/" + activity.getChannelId()) != -1
                        || text.indexOf("/message/" + activity.getChannelId()) != -1) {
                    return;
                }

                AppUtils.showShortToastResId(activity, R.string.error_try_later);
                activity.onCallHangUp();
                activity.finish();
                return;
            }

            // A join that arrives while the timer is still in phase 0 is also treated as a failure
            // and ends the call.
            if (activity.timer.getPhase() == 0) {
                AppUtils.showShortToastResId(activity, R.string.error_try_later);
                activity.onCallHangUp();
                activity.finish();
                return;
            }
        }

        int currentItem = activity.pager.getCurrentItem();
        // Position 6 advances through the pager's moveToItem; every other position jumps to the
        // next page without animation.
        if (position == 6) {
            activity.pager.moveToItem(currentItem + 1);
        } else {
            activity.pager.setCurrentItem(currentItem + 1, false);
        }
    }
}
