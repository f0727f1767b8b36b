package app.battle;

import app.recycler.ui.UpdateListener;
import live.brainbattle.MatchFlipActivity;
import offscroll.VerticalViewPager;

/**
 * Both instances never allow swiping and ignore every update.
 */
public final class NoopCallbacks implements VerticalViewPager.OnFlipRequestListener, UpdateListener {

    public static final NoopCallbacks defaultInstance = new NoopCallbacks();
    public static final NoopCallbacks noopInstance = new NoopCallbacks();

    @Override
    public final boolean onFlipRequested() {
        int page = MatchFlipActivity.DEFAULT_PAGE;
        return false;
    }

    @Override
    public final void onUpdate(int i, Object object) {
    }

}
