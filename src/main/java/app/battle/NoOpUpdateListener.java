/*
 * A shared UpdateListener that ignores every update, for callers that need a listener but no
 * reply.
 */
package app.battle;

import app.recycler.ui.UpdateListener;

public final class NoOpUpdateListener implements UpdateListener {
    public static final NoOpUpdateListener instance = new NoOpUpdateListener();

    private NoOpUpdateListener() {
    }

    @Override
    public void onUpdate(int what, Object obj) {
    }
}
