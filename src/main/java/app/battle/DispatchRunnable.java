/*
 * Runnable that dispatches on type. Type 0 selects the first page of a MatchFlipActivity, 1
 * refreshes a CameraPagerAdapter, and any other value reports an avatar change to
 * ProfileOthersNewActivity. The target's class must fit the type, or the cast fails.
 */
package app.battle;

import live.brainbattle.MatchFlipActivity;
import live.brainbattle.ProfileOthersNewActivity;

public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object target;

    public DispatchRunnable(Object object, int type) {
        this.type = type;
        this.target = object;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                MatchFlipActivity.selectFirstPage((MatchFlipActivity) this.target);
                return;
            case 1:
                ((MatchFlipActivity.CameraPagerAdapter) this.target).notifyDataSetChanged();
                return;
            default:
                ProfileOthersNewActivity.onAvatarChanged((ProfileOthersNewActivity) this.target);
        }
    }
}
