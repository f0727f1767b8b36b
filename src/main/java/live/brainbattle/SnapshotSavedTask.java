/*
 * Delivers a saved snapshot path to the call listener on the UI thread: remote frames go through
 * SetFirstFileRunnable and local frames through SetSecondFileRunnable. The listener must be a
 * BattleCallView.BattleCallbackAdapter, since both branches cast to it to reach the owning
 * activity.
 */
package live.brainbattle;

import java.io.File;

import app.call2.BaseChatFragment;

final class SnapshotSavedTask implements Runnable {

    final SnapshotFrameListener owner;
    final File file;

    @Override
    public void run() {
        final SnapshotFrameListener snapshotFrameListener = owner;
        if (snapshotFrameListener.remote) {
            final BaseChatFragment.CallListener listener = snapshotFrameListener.listener;
            ((BattleCallView.BattleCallbackAdapter) listener).owner.activity.runOnUiThread(new SetFirstFileRunnable((BattleCallView.BattleCallbackAdapter) listener, file.getAbsolutePath()));

        } else {
            final BaseChatFragment.CallListener listener2 = snapshotFrameListener.listener;
            ((BattleCallView.BattleCallbackAdapter) listener2).owner.activity.runOnUiThread(new SetSecondFileRunnable((BattleCallView.BattleCallbackAdapter) listener2, file.getAbsolutePath()));
        }
    }

    SnapshotSavedTask(SnapshotFrameListener snapshotFrameListener, File file) {
        this.owner = snapshotFrameListener;
        this.file = file;
    }
}
