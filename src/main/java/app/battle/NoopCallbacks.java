/*
 * Listener that does nothing. It refuses every flip request and ignores every update, and its two
 * shared instances behave identically.
 */
package app.battle;

import app.recycler.ui.UpdateListener;
import offscroll.VerticalViewPager;

public final class NoopCallbacks implements VerticalViewPager.OnFlipRequestListener, UpdateListener {

    public static final NoopCallbacks defaultInstance = new NoopCallbacks();
    public static final NoopCallbacks noopInstance = new NoopCallbacks();

    @Override
    public final boolean onFlipRequested() {
        return false;
    }

    @Override
    public final void onUpdate(int i, Object object) {
    }

}
